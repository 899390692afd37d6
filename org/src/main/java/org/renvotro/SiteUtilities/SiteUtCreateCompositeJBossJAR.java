package org.renvotro.SiteUtilities;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.renvotro.format.FmtIndentedStringBuffer;
import org.renvotro.format.FmtMisc;

/**
 *  Combines all JARs and directories named in the Class-Path of a JAR's
 *  manifest into a single JAR file; everything is zipped flat.
 */

public class SiteUtCreateCompositeJBossJAR 
{
	/**
	 *	Takes the JAR named by the first argument, extracts every Class-Path entry of its
	 *  manifest into a temporary directory and writes the composite JAR named by the
	 *  second argument from it.
	 */

	public static void main( String[] argv ) 
		throws Exception
	{
		byte[] aBytes = new byte[512];
		int iLength;

		File fileAllJAR = new File( argv[ 0 ] );
		String szJARDirectory = fileAllJAR.getParent();

		// The temp file also serves as the intermediate JAR for directory entries. Its name plus
		// ".d" names the extraction directory beside it.
		File fileTemp = File.createTempFile( "SiteUt", "" );
		String szTempDir = fileTemp.getParent();

		File fileTempDir = new File( szTempDir );

		String szClasses = szTempDir + File.separator + fileTemp.getName() + ".d";		//where intermediate stuff is temped
		File fileClasses = new File( szClasses );
		fileClasses.mkdir();
 
		JarFile jf = new JarFile( fileAllJAR );
		
		// The JAR must have a manifest with a Class-Path attribute, or this line or the tokenizer
		// throws a NullPointerException.
		Attributes attrMap = jf.getManifest( ).getMainAttributes( );
		String szClassPath = attrMap.getValue( "Class-Path" );
		jf.close( );													//only its manifest is needed
		// Whitespace splits the Class-Path entries, which are resolved against the JAR's own
		// directory.
		StringTokenizer stWork = new StringTokenizer( szClassPath );

		ArrayList<String> alEntries = new ArrayList<String>( 64 );		//all JARs in there
		while( stWork.hasMoreTokens( ) )
		{
			String szEntry = stWork.nextToken( );
			alEntries.add( szEntry );
		}
		int iLimit = alEntries.size( );

		for( int i=iLimit-1; i>=0; i-- )								//reverse order, so earlier class path entries overwrite later ones
		{
			String szEntry = alEntries.get( i );
			// The jar tool runs in another directory, so argv[0] should be absolute. A bare file
			// name has no parent and gives "null" here.
			String szJARWork = szJARDirectory + File.separator + szEntry;
			File fileEntry = new File( szJARWork );
			if( fileEntry.isDirectory( ) )
			{
				ArrayList<String> alJar;

				// Zipping the directory and then extracting it puts its contents at the root of
				// the classes directory, like an extracted JAR.
				alJar = new ArrayList<String>();						//cd to directory and zip its contents into the temp file
				alJar.add( "jar" );
				alJar.add( "cf" );
				alJar.add( fileTemp.getAbsolutePath( ) );
				String[ ] aszEntries = fileEntry.list();
				int jLimit = aszEntries.length;
				for( int j=0; j<jLimit; j++ )
				{
					alJar.add( aszEntries[ j ] );
				}
				System.out.println( "*** Executing:" );
				FmtIndentedStringBuffer szb = new FmtIndentedStringBuffer();
				FmtMisc.formatObject( alJar, szb, "  ", 1 );
				System.out.println( szb.toString( ) );
				ProcessBuilder prcb = new ProcessBuilder( alJar );
				prcb.redirectErrorStream( true );
				prcb.directory( fileEntry );
				Process prc = prcb.start( );
				InputStream is = prc.getInputStream();
				// stderr is merged into this stream, so reading it to the end drains both before
				// waitFor, and the child can't block on a full pipe.
				while( ( iLength = is.read( aBytes ) ) != -1 )
				{
					System.out.write( aBytes, 0, iLength );
					// Each chunk of up to 512 bytes is followed by a line break.
					System.out.println( "" );
				}
				// Waiting makes each extraction finish before the next, earlier class path entry
				// overwrites its files.
				prc.waitFor( );


				alJar = new ArrayList<String>();						//unzip the temp file flat into the classes directory
				alJar.add( "jar" );
				alJar.add( "xf" );
				alJar.add( fileTemp.getAbsolutePath( ) );
				System.out.println( "*** Executing:" );
				szb = new FmtIndentedStringBuffer();
				FmtMisc.formatObject( alJar, szb, "  ", 1 );
				System.out.println( szb.toString( ) );
				prcb = new ProcessBuilder( alJar );
				prcb.redirectErrorStream( true );
				prcb.directory( fileClasses );
				prc = prcb.start( );
				is = prc.getInputStream();
				while( ( iLength = is.read( aBytes ) ) != -1 )
				{
					System.out.write( aBytes, 0, iLength );
					System.out.println( "" );
				}
				prc.waitFor( );
			}
			else
			{
				ArrayList<String> alJar;

				alJar = new ArrayList<String>();
				alJar.add( "jar" );
				alJar.add( "xf" );
				alJar.add( szJARWork);
				System.out.println( "*** Executing:" );
				FmtIndentedStringBuffer szb = new FmtIndentedStringBuffer();
				FmtMisc.formatObject( alJar, szb, "  ", 1 );
				System.out.println( szb.toString( ) );
				ProcessBuilder prcb = new ProcessBuilder( alJar );
				prcb.redirectErrorStream( true );
				prcb.directory( fileClasses );
				Process prc = prcb.start( );
				InputStream is = prc.getInputStream();
				while( ( iLength = is.read( aBytes ) ) != -1 )
				{
					System.out.write( aBytes, 0, iLength );
					System.out.println( "" );
				}
				prc.waitFor( );
			}
		}
		ArrayList<String> alJar;

		alJar = new ArrayList<String>();						//cd to directory and zip contents flat
		alJar.add( "jar" );
		alJar.add( "cf" );
		// jar resolves this path against the classes directory, so argv[1] should be absolute.
		alJar.add( argv[ 1 ] );
		String[ ] aszEntries = fileClasses.list();
		iLimit = aszEntries.length;
		for( int i=0; i<iLimit; i++ )
		{
			alJar.add( aszEntries[ i ] );
		}
		System.out.println( "*** Executing:" );
		FmtIndentedStringBuffer szb = new FmtIndentedStringBuffer();
		FmtMisc.formatObject( alJar, szb, "  ", 1 );
		System.out.println( szb.toString( ) );
		ProcessBuilder prcb = new ProcessBuilder( alJar );
		prcb.redirectErrorStream( true );
		prcb.directory( fileClasses );
		Process prc = prcb.start( );
		InputStream is = prc.getInputStream();
		while( ( iLength = is.read( aBytes ) ) != -1 )
		{
			System.out.write( aBytes, 0, iLength );
			System.out.println( "" );
		}
		prc.waitFor( );

		fileTemp.delete( );												//the temporary JAR and its extraction directory go
		try( Stream<Path> stPaths = Files.walk( fileClasses.toPath( ) ) )
		{
			stPaths.sorted( Comparator.reverseOrder( ) ).map( Path::toFile ).forEach( File::delete );
		}
	}

}

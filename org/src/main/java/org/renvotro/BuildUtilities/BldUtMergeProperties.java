package org.renvotro.BuildUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.Company;
import org.renvotro.text.TxtTxt;

/**
 *  Merge message properties files found in the directories of the given
 *  class path, providing one composite file (per language variant) in the
 *  specified directory, containing all messages found there.  The names of
 *  all properties resources are listed in a resources.file.
 *
 *  args: class-path resources-directory output-prefix
 */

public class BldUtMergeProperties 
{
	//msgs keyed by language variant (eg es) or empty
	private static HashMap<String, HashMap<String, String> > hmMaster;	

	private static HashMap<String, String> hmResources;			//eg /org/renvotro/.../Messages.properties

	private static String szPathPrefix;

	/**
	 * Arguments: class path, directory for resources.file, and a prefix put in front of each
	 * composite file name.
	 */
	public static void main( String [ ] argv )
		throws IOException
	{

		StringBuilder sbCreated;

		sbCreated = new StringBuilder();

		hmMaster = new HashMap<String, HashMap<String, String>>();

		hmResources = new HashMap<String, String>();

		// This marks where a resource path starts inside an absolute file path when the path is
		// stripped below.
		szPathPrefix = TxtTxt.replaceAll( Company.CLASS_PREFIX, ".", File.separator );

		String szClassPath = argv[ 0 ];										//split into path entries
		StringTokenizer st = new StringTokenizer( szClassPath, File.pathSeparator );
		while( st.hasMoreTokens( ) )
		{
			String szFile = st.nextToken();
			File fileDirectory = new File( szFile );
			// Only directories are searched; JARs and missing class path entries are skipped.
			if( !fileDirectory.isDirectory( ) )
			{
				continue;
			}
			processDirectory( fileDirectory );
		}

		Iterator<Map.Entry<String, HashMap<String, String>>> itMaster;

		itMaster = hmMaster.entrySet( ).iterator( );						//all the languages
		while (itMaster.hasNext( ) )
		{
			Map.Entry<String, HashMap<String, String>> meMaster;
			String szLangVariant;												//key, real or empty
			HashMap<String, String> hmKeys;
			String szOutputFile;

			meMaster = itMaster.next();
			szLangVariant = meMaster.getKey();
			hmKeys = meMaster.getValue();

			// For example, prefix "out/" with variant "es" gives out/Messages_es.properties, and
			// the default variant gives out/Messages.properties.
			szOutputFile = argv[2] + "Messages";
			if( szLangVariant.length() > 0 )
			{
				szOutputFile = szOutputFile + "_" + szLangVariant;
			}
			szOutputFile = szOutputFile + ".properties";

			FileOutputStream fos = new FileOutputStream( szOutputFile );	//where to collect it
			OutputStreamWriter osw = new OutputStreamWriter( fos, "UTF-8" );

			String szFileType = szLangVariant;								//(default) or the language
			if( szFileType.length( ) == 0 )
			{
				szFileType = "(default)";
			}											
			String szRecord = "#\n#  Composite Message File for " + szFileType + "\n#\n\n";
			osw.write( szRecord, 0, szRecord.length( ) );					//the comments

			Iterator<Map.Entry<String, String>> itKeys;

			itKeys = hmKeys.entrySet( ).iterator( );						//all the key/value pairs for this language
			while( itKeys.hasNext( ) )
			{
				String szKey;
				Map.Entry<String, String> meKeys;

				meKeys = itKeys.next( );
				szKey = meKeys.getKey();
				szKey = TxtTxt.replaceAll( TxtTxt.replaceAll( szKey, "\\", "\\\\" ), " ", "\\ " );	//separators in the key are escaped
				szKey = TxtTxt.replaceAll( TxtTxt.replaceAll( szKey, ":", "\\:" ), "=", "\\=" );
				// The trailing backslash continues the entry, so each value starts on its own
				// line. Backslashes, newlines and a leading blank in values were escaped at load.
				szRecord = szKey + ":\\\n" + meKeys.getValue() + "\n";		//simple printing; the escapes keep keys and values as they load
				osw.write( szRecord, 0, szRecord.length( ) );
			}
			osw.close( );													//write it out

			int iIndex;
			String szResource;

			// Find where the package path begins, so the listed resource runs from the separator
			// just before it. For example, with the prefix at index 20, substring(19) starts at
			// that separator.
			iIndex = szOutputFile.indexOf( szPathPrefix );
			if( iIndex < 0 )
			{
				// If no prefix is found, +2 here and -1 below start at the file name after the
				// last separator. If there is no separator at all, they start at 0 and keep the
				// whole string.
				iIndex = szOutputFile.lastIndexOf( File.separator ) + 2;
			}

			szResource = szOutputFile.substring( iIndex-1 );				//strip to path
			// The composite files are listed too, stripped by the same rule as the input files.
			if( !hmResources.containsKey( szResource ) )
			{
				hmResources.put( szResource, null );
			}
		}

		if( !hmResources.isEmpty( ) )
		{
			File fileResources;
			
			fileResources = new File( argv[1] + File.separator + "resources.file" );
			// The parent is never null here because the path always contains a separator.
			fileResources.getParentFile( ).mkdirs();
			fileResources.createNewFile( );

			FileOutputStream fos = new FileOutputStream( fileResources );			
			OutputStreamWriter oswResources = new OutputStreamWriter( fos, "UTF-8" );	//one resource per line
			Iterator<String> itRes = hmResources.keySet( ).iterator( );
			while( itRes.hasNext( ) )
			{
				String szRes;
				szRes = itRes.next( );
				oswResources.write( szRes, 0, szRes.length( ) );
				oswResources.write( '\n' );
			}
			oswResources.close( );
		}

	}

	/**
	 * Recurses through the directory, merging each *Messages[_variant].properties file into
	 * hmMaster.
	 */
	public static void processDirectory( File fileDirectoryParm )
		throws IOException
	{

		Properties propMsg = null;

		File fileEntry = null;

		File fileDirectory = fileDirectoryParm.getCanonicalFile();
		String szCurrentDirectory = fileDirectory.getAbsolutePath( );

		try
		{

			{
				String [ ] aszEntries;
				int iLimit;

				aszEntries = fileDirectory.list( );
				// list() is null when the directory can't be read; treat that as empty.
				if( aszEntries == null )
				{
					iLimit = 0;
				}
				else
				{
					iLimit = aszEntries.length;

				}
				for( int i = 0; i < iLimit; i++ )
				{	
					String szEntry = aszEntries[ i ];
					String szAbsoluteEntry = szCurrentDirectory + File.separator + szEntry;
					try
					{
						fileEntry = new File( szAbsoluteEntry );
					}
					catch( Exception eE )
					{
						System.err.println( "Materialization failed for " + szAbsoluteEntry + '\n' );
						eE.printStackTrace( System.err );
						continue;						
					}
					if( fileEntry.isDirectory( ) )
					{
						processDirectory( fileEntry );
					}
					else
					{
						szEntry = szEntry.trim(  );
						if( szEntry.endsWith( ".properties" ) )
						{
							int iWork;
							int iIndex;

							iWork = szEntry.length( );
							String szResource;

							iIndex = szAbsoluteEntry.indexOf( szPathPrefix );
							if( iIndex < 0 )
							{
								iIndex = szAbsoluteEntry.lastIndexOf( File.separator ) + 2;
							}

							szResource = szAbsoluteEntry.substring( iIndex-1 );				//strip to path
							// This runs before the Messages check, so every .properties file is
							// listed, not only message files. The map is used as a set, so repeats
							// collapse.
							if( !hmResources.containsKey( szResource ) )
							{
								hmResources.put( szResource, null );
							}
				  
							// ".properties" is 11 characters, so "Messages_es.properties" (22
							// characters) becomes "Messages_es".
							szEntry = szEntry.substring( 0, iWork-11 );					//strip ".properties"
							// Split at the first underscore only. "Messages_es_MX" gives root
							// "Messages" and variant "es_MX". With no underscore the variant is
							// "", the default.
							iWork = szEntry.indexOf( '_' );
							String szEntryRoot;
							String szLangVariant;										//eg es, taken after the base name
							if( iWork >= 0 )
							{
								szEntryRoot = szEntry.substring( 0, iWork );
								szLangVariant = szEntry.substring( iWork+1 );
							}
							else
							{
								szEntryRoot = szEntry;
								szLangVariant = "";
							}
							if( szEntryRoot.endsWith( "Messages" ) )						//our message base names
							{
								Exception eESave = null;
								try( FileInputStream fisMsg = new FileInputStream( fileEntry ) )	//closed on success and on failure
								{
									propMsg = new Properties();
									propMsg.load( fisMsg );
								}
								catch( Exception eE )
								{
									// A file that fails to load is skipped, and none of its keys
									// are merged.
									System.out.println( "Caught exception reading " + szEntry + "; skipping this file...\n" );
									eE.printStackTrace( System.out );
									eESave = eE;
								}
								if( eESave == null )							//o.k. so far
								{
									HashMap<String, String> hmKeys;
									hmKeys = hmMaster.get( szLangVariant );
									if( hmKeys == null )
									{
										hmKeys = new HashMap<String, String>();
										hmMaster.put( szLangVariant, hmKeys );
									}
									Iterator itPKeys;
									itPKeys = propMsg.keySet().iterator( );
									while( itPKeys.hasNext( ) )
									{
										String szKey;
										String szValue;
										szKey = (String) itPKeys.next( );
										szValue = hmKeys.get( szKey );
										// On a duplicate key, the directory from the earlier class
										// path entry wins. Within one directory the order is that
										// of File.list(), which is unspecified.
										if( szValue == null )							//first one found wins
										{
											szValue = TxtTxt.replaceAll(propMsg.getProperty( szKey ), "\\", "\\\\" );			//a backslash reads back as itself
											szValue = TxtTxt.replaceAll(szValue, "\n", "\\n" );			//everything onto one line
											if( szValue.startsWith( " " ) || szValue.startsWith( "\t" ) )
											{
												szValue = "\\" + szValue;						//so is a leading blank
											}
											hmKeys.put( szKey, szValue );
										}
									}													
								}
							}
						}
					}
				}
			}
		}
		catch( Exception eE )
		{
			// An unexpected failure ends only the rest of this directory; the caller carries on
			// with its other entries.
			String szError;

			szError = "Unexpected Exception in " + szCurrentDirectory + ":\n";
			System.err.println( szError );
			eE.printStackTrace( System.err );
		}
	}

}

/*
 * Builds text in a StringBuilder and puts indentation at the start of each line from a stack of
 * (string, count) pairs kept in two parallel lists. pushIndentEntry and popIndentEntry change the
 * stack, and append splits input on newlines. Whenever the buffer is empty or ends in a newline,
 * append writes every entry's string repeated its count, outermost first, before the next token.
 * integrityCheck throws IllegalStateException if the lists differ in size, which the setters make
 * possible. isIndentIntf is a separate static reflection check for a formatData method.
 */
package org.renvotro.format;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class FmtIndentedStringBuilder {
    /*
     * internal properties
     */
    private ArrayList<String> alIndentStrings = new ArrayList<>();
    /**
     * Parallel to alIndentStrings: entry i says how many times string i is repeated, and the two
     * lists must stay the same length.
     */
    private ArrayList<Integer> alIndentCounts = new ArrayList<>();
    /**
     * Accumulated output; its last character decides whether the next appended token starts a new
     * line.
     */
    private StringBuilder szb = new StringBuilder();

    /*
     * contruction
     */
    public FmtIndentedStringBuilder(){
    }
    
    /**
     * Returns the live list, so changes made to it alter the indentation of later appends.
     */
    public ArrayList <String> getIndentStrings(){
        
        return alIndentStrings;
    }
    /**
     * Replaces the list outright; if its size differs from the counts list, the next push,
     * non-empty pop or append throws IllegalStateException.
     */
    public void setIndentStrings(ArrayList <String> alIndentStrings){

        this.alIndentStrings = alIndentStrings;
    }

    public ArrayList <Integer> getIndentCounts(){
        
        return alIndentCounts;
    }
    public void setIndentCounts(ArrayList <Integer> alIndentCounts){

        this.alIndentCounts = alIndentCounts;
    }

    /*
     * append operations
     */
    public void pushIndentEntry(String szIndent, int iIndent){
        
        integrityCheck();
        
        alIndentStrings.add(szIndent);
        alIndentCounts.add(new Integer(iIndent));
    }
    
    /**
     * Popping an empty stack does nothing, and the integrity check is skipped in that case.
     */
    public void popIndentEntry(){
        
        int iIndex = alIndentStrings.size() - 1;
        
        if(alIndentStrings.size() > 0){
            
            iIndex = alIndentStrings.size() - 1;

            integrityCheck();
            
            alIndentStrings.remove(iIndex);
            alIndentCounts.remove(iIndex);
        }
    }
    
    /**
     * Example: with entry ("  ", 2) pushed and an empty buffer, append("a\nb") gives tokens "a",
     * "\n", "b" and produces "    a\n    b". A newline token at line start is indented too, so
     * blank lines carry indentation.
     */
    public void append(String szData) {
        
        int iLimit = alIndentStrings.size();
        // Returning the delimiters keeps each newline as its own token, which lets the line-start
        // test see line breaks.
        StringTokenizer szT = new StringTokenizer(szData, "\n", true);

        integrityCheck();
        
        while(szT.hasMoreTokens()){
            
            boolean bAtLineStart = 
                (szb.length() == 0) ||
                (szb.charAt(szb.length() - 1) == '\n');
                
            String szWork = szT.nextToken();
            
            if(bAtLineStart){
                
                for(int i = 0; i < iLimit; i++){

                    int jLimit = alIndentCounts.get(i).intValue();
                    String szIndent = alIndentStrings.get(i);
                    
                    // A null indent string is skipped together with its count.
                    if(szIndent != null){

                        for(int j = 0; j < jLimit; j++){

                            szb.append(szIndent);
                        }
                    }
                }
            }
            
            szb.append(szWork);
        }
    }
    
    /**
     * Adds no indentation, but the next append still checks the buffer's last character, so text
     * without a trailing newline leaves the following append on the same line with no indent.
     */
    public void appendNoIndent(String szData){
        
        szb.append(szData);
    }
    
    /*
     * operations
     */
    public void clear(){
        
        alIndentStrings.clear();
        alIndentCounts.clear();
        
        szb.setLength(0);
    }
    
    public int length(){
        
        return szb.length();
    }
    
    public String toString(){
        
        return szb.toString();
    }

    /*
     * utilities
     */
    public static boolean isIndentIntf(Class<?> cl){
        
        try{
            
            Class<?>[] aClP = null;
            Class<?> clRef = FmtIndentIntf.class;
            Method[] aMeth = clRef.getMethods();
            boolean bGotMethod = false;
            
            // get formatData parameter types
            int iLimit = aMeth.length;
            for(int i = 0; i < iLimit; i++){
            
                if(aMeth[i].getName().equals("formatData")){
                    
                    aClP = aMeth[i].getParameterTypes();
                    bGotMethod = true;
                    break;
                }
            }

            // if we got parameters above, check the class presented for the intf method
            if(bGotMethod && cl.getMethod("formatData", aClP) != null){
                
                return true;
            }
            else{
                
                return false;
            }
        }
        catch(Exception e){
            
            return false;
        }
    }
    
    /*
     * private methods 
     */
    private void integrityCheck(){
        
        int i = alIndentStrings.size();
        int j = alIndentCounts.size();
        
        if(i != j){
            throw new IllegalStateException();
        }
    }
}

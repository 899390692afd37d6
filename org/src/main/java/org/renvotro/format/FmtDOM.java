package org.renvotro.format;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.Company;
import org.renvotro.errors.ErrWrappedException;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Formatting and extraction of DOM elements.
 */
public class FmtDOM {

    /**
     * The classes that base64 data may hold besides the class that its element names: the
     * platform's and this library's. Any other class is refused before it is made.
     */
    private static final ObjectInputFilter OIFBASE64 =
            ObjectInputFilter.Config.createFilter("java.**;org.renvotro.**;!*");

    /**
     * Formats a Java Map object as a DOM element.
     * @param m the Map to format (allowed to be null).
     * @param doc the Document to format into. 
     * @param bExpand if you want to expand beans.
     * @return the Element/root of the formatted Map.
     */
    public static Element formatMapAsDOMElement(Map m, Document doc, boolean bExpand) {
        // build the list of keys from the map
        // format each key
        // retrieve the corresponding value
        // format each value
        // return the map

        // create the root element of the map
        Element mapElem = doc.createElement("map");

        // if the map is null, treat this as a "nil" object
        if (m == null) {
            mapElem.setAttribute("xsi:nil", "true");
            mapElem.setAttribute("size", "0");
            mapElem.setAttribute("class", "");
            return mapElem;
        }

        // get the size of the map
        int iLimit = m.size();
        mapElem.setAttribute("size", Integer.toString(iLimit));

        // record the class name of the map
        mapElem.setAttribute("class", m.getClass().getName());

        // if the size is zero, return the element now
        if (iLimit == 0)
            return mapElem;

        // Use an iterator to get the entries from the map. An entry is
        // used as it has the key and value for a single Map entry. 
        // Go through the entries, extracting the key and value and formatting 
        // them. 
        Iterator it = m.entrySet().iterator();
        int iIndex = 0;
        while (it.hasNext()) {
            Map.Entry me = (Map.Entry) it.next();
            // create an entry element
            Element entryElem = doc.createElement("entry");
            entryElem.setAttribute("index", Integer.toString(iIndex++));
            entryElem.setAttribute("wrapper", "true");
            // create a key element
            Element keyElem = doc.createElement("key");
            keyElem.setAttribute("wrapper", "true");
            // format it and add it to the "key" element
            Element elem = formatObjectAsDOMElement(me.getKey(), doc, bExpand);
            String szClass;
            if (me.getKey() != null) {
                szClass = me.getKey().getClass().getName();
                if (!szClass.startsWith("[")) {
                    keyElem.setAttribute("class", szClass);
                }
            }
            keyElem.appendChild(elem);

            // repeat the process for the value part of the entry
            Element valueElem = doc.createElement("value");
            valueElem.setAttribute("wrapper", "true");
            elem = formatObjectAsDOMElement(me.getValue(), doc, bExpand);
            if (me.getValue() != null) {
                szClass = me.getValue().getClass().getName();
                if (!szClass.startsWith("[")) {
                    valueElem.setAttribute("class", szClass);
                }
            }
            valueElem.appendChild(elem);

            // add the new elements in the correct order
            entryElem.appendChild(keyElem);
            entryElem.appendChild(valueElem);
            mapElem.appendChild(entryElem);
        }

        // return the DOM element of the formatted map.
        return mapElem;

    }

    /**
     * Formats a Java Collection object as a DOM element.
     * @param coll the Collection to format (allowed to be null).
     * @param doc the Document to format into. 
     * @param bExpand if you want to expand beans.
     * @return the Element/root of the formatted Collection.
     */
    // build the list of entries from the Collection iterator
    // format each entry
    // add them to a "entry" element
    // add the entry to the root element
    // return the collection

    public static Element formatCollectionAsDOMElement(Collection coll, Document doc, boolean bExpand) {
        // create the root element of the collection
        Element collElem = doc.createElement("collection");

        // if the collection is null, treat this as a "nil" object
        if (coll == null) {
            collElem.setAttribute("xsi:nil", "true");
            collElem.setAttribute("size", "0");
            collElem.setAttribute("class", "");
            return collElem;
        }

        // get the size of the Collection
        int iLimit = coll.toArray().length;
        collElem.setAttribute("size", Integer.toString(iLimit));

        // record the class name of the collection
        collElem.setAttribute("class", coll.getClass().getName());

        // if the size is zero, return the element now
        if (iLimit == 0)
            return collElem;

        // Use an iterator to get the entries from the collection and
        // format each of them. 
        Iterator it = coll.iterator();
        int iIndex = 0;
        while (it.hasNext()) {
            Object o = it.next();
            // create an entry element
            Element entryElem = doc.createElement("entry");
            entryElem.setAttribute("index", Integer.toString(iIndex++));
            entryElem.setAttribute("wrapper", "true");
            // format it and add it to the "entry" element
            String szClass;
            Element elem = formatObjectAsDOMElement(o, doc, bExpand);
            if (o != null) {
                szClass = o.getClass().getName();
                if (!szClass.startsWith("[")) {
                    elem.setAttribute("class", szClass);
                }
            }
            entryElem.appendChild(elem);

            collElem.appendChild(entryElem);
        }

        // return the DOM element of the formatted collection
        return collElem;

    }

    /**
     * Formats a Java ArrayList object as a DOM element.
     * @param al the ArrayList to format (allowed to be null).
     * @param doc the Document to format into. 
     * @param bExpand if you want to expand beans.
     * @return the Element/root of the formatted ArrayList.
     */
    public static Element formatArrayListAsDOMElement(ArrayList al, Document doc, boolean bExpand) {
        // format the entries in the ArrayList
        // create a list element for the entire ArrayList
        // create an element for each entry in the ArrayList
        // add the appropriate class attribute for each entry
        // add the formatted entry as a child of the entry element
        // add the entry element as a child of the list element
        // return the list element

        // create the root element of the ArrayList
        Element alElem = doc.createElement("arraylist");

        // if the ArrayList is null, treat this as a "nil" object
        if (al == null) {
            alElem.setAttribute("xsi:nil", "true");
            alElem.setAttribute("size", "0");
            return alElem;
        }
        alElem.setAttribute("class", al.getClass().getName());

        // get the size of the ArrayList
        int iLimit = al.size();
        alElem.setAttribute("size", Integer.toString(iLimit));

        // if the size is zero, return the element now
        if (iLimit == 0)
            return alElem;

        // Go through the entries of the ArrayList, extracting each entry and formatting it.
        // Add each entry's formatted, wrapper element to the "arraylist" element. 
        // Return with the completely formatted element. 
        for (int i = 0; i < iLimit; i++) {
            Object o = al.get(i);
            // create an entry element
            Element entryElem = doc.createElement("entry");
            entryElem.setAttribute("index", Integer.toString(i));
            if (o != null) {
                entryElem.setAttribute("class", o.getClass().getName());
            }
            entryElem.setAttribute("wrapper", "true");
            // format it and add it to the "entry" element
            Element elem = formatObjectAsDOMElement(o, doc, bExpand);
            entryElem.appendChild(elem);

            alElem.appendChild(entryElem);

        }

        // return the DOM element of the formatted ArrayList
        return alElem;

    }

    /**
     * Formats a Java array  object as a DOM element.
     * @param oArray the Array to format (allowed to be null).
     * @param doc the Document to format into. 
     * @param bExpand if you want to expand beans.
     * @return the Element/root of the formatted Array.
     */
    // build the list of entries from the array passed as an arg or null
    // if oArr is not null, format each entry
    // add them to a "entry" element
    // add the entry to the root element
    // return the array element

    public static Element formatArrayAsDOMElement(Object oArray, Document doc, boolean bExpand) {
        Object[] aO = null;
        // create the root element of the array
        Element aOElem = doc.createElement("array");

        // if the array is null, treat this as a "nil" object
        if (oArray == null) {
            aOElem.setAttribute("xsi:nil", "true");
            aOElem.setAttribute("size", "0");
            return aOElem;
        }

        // determine the type of array passed in and extract the fully qualified class name and size
        Class cl = oArray.getClass();
        String szClass = cl.getName();
        int iLimit = szClass.length();
        char cWork = szClass.charAt(1);
        // if the string has some characters, assume class is of form "[Ljava.lang.String;
        if (iLimit > 2) {
            szClass = szClass.substring(2, iLimit - 1);
        }
        // an array of arrays holds arrays, named by their own class, e.g. "[Ljava.lang.String;"
        if (cWork == '[') {
            szClass = cl.getComponentType().getName();
            cWork = 'L';
        }
        // the case of an Object, most likely an array of Object (i.e, "[Ljava.lang.String")
        // full name has been extracted
        if (cWork == 'L') {
            aOElem.setAttribute("class", szClass);
            aO = (Object[]) oArray;
        }
        // the case of a primitive (BCDFIJSZ)
        else {
            // primitive vector, convert it to the matching Object[] equivalent
            aOElem.setAttribute("primitive", "true");
            switch (cWork) {
                case 'B': {
                    byte[] aByte = (byte[]) oArray;
                    iLimit = aByte.length;
                    aO = new Byte[iLimit];
                    for (int i = 0; i < iLimit; i++)
                        aO[i] = new Byte(aByte[i]);
                    szClass = "java.lang.Byte";
                    break;
                }

                case 'C': {
                    char[] aChar = (char[]) oArray;
                    iLimit = aChar.length;
                    aO = new Character[iLimit];
                    for (int i = 0; i < iLimit; i++)
                        aO[i] = new Character(aChar[i]);
                    szClass = "java.lang.Character";
                    break;
                }

                case 'D': {
                    double[] aDouble = (double[]) oArray;
                    iLimit = aDouble.length;
                    aO = new Double[iLimit];
                    for (int i = 0; i < iLimit; i++)
                        aO[i] = new Double(aDouble[i]);
                    szClass = "java.lang.Double";
                    break;
                }

                case 'F': {
                    float[] aFloat = (float[]) oArray;
                    iLimit = aFloat.length;
                    aO = new Float[iLimit];
                    for (int i = 0; i < iLimit; i++)
                        aO[i] = new Float(aFloat[i]);
                    szClass = "java.lang.Float";
                    break;
                }

                case 'I': {
                    int[] aInt = (int[]) oArray;
                    iLimit = aInt.length;
                    aO = new Integer[iLimit];
                    for (int i = 0; i < iLimit; i++)
                        aO[i] = new Integer(aInt[i]);
                    szClass = "java.lang.Integer";
                    break;
                }

                case 'J': {
                    long[] aLong = (long[]) oArray;
                    iLimit = aLong.length;
                    aO = new Long[iLimit];
                    for (int i = 0; i < iLimit; i++)
                        aO[i] = new Long(aLong[i]);
                    szClass = "java.lang.Long";
                    break;
                }

                case 'S': {
                    short[] aShort = (short[]) oArray;
                    iLimit = aShort.length;
                    aO = new Short[iLimit];
                    for (int i = 0; i < iLimit; i++)
                        aO[i] = new Short(aShort[i]);
                    szClass = "java.lang.Short";
                    break;
                }

                case 'Z': {
                    boolean[] aBool = (boolean[]) oArray;
                    iLimit = aBool.length;
                    aO = new Boolean[iLimit];
                    for (int i = 0; i < iLimit; i++)
                        aO[i] = new Boolean(aBool[i]);
                    szClass = "java.lang.Boolean";
                    break;
                }

                default:
                    throw new RuntimeException("unknown primitive type " + cWork);
            }

        }

        // record the class name of the array
        aOElem.setAttribute("class", szClass);

        // get the size of the Object[]
        iLimit = 0;
        if (aO != null) {
            iLimit = aO.length;
        }
        aOElem.setAttribute("size", Integer.toString(iLimit));

        // if the size is zero, return the element now
        if (iLimit == 0)
            return aOElem;

        // Go through the entries of the Object[] and format each. 
        // Add each entry's formatted, wrapper element to the "array" element. 
        // Return with the completely formatted element. 

        for (int i = 0; i < iLimit; i++) {
            Object o = Array.get(aO, i);
            // create an entry element
            Element entryElem = doc.createElement("entry");
            entryElem.setAttribute("index", Integer.toString(i));
            entryElem.setAttribute("wrapper", "true");
            // format it and add it to the "entry" element
            Element elem = formatObjectAsDOMElement(o, doc, bExpand);
            entryElem.appendChild(elem);

            // add the new elements in the correct order
            aOElem.appendChild(entryElem);

        }

        // return the DOM element of the formatted array.
        return aOElem;

    }

    /**
     * Formats a Java Bean as a DOM element.
     * @param o the Bean to format
     * @param doc the Document to format into
     * @param bExpand if you want to expand beans.
     * @return the Element of the formatted Bean. 
     */
    // extract list all methods of the class of the Object passed as an argument
    // extract getter, setter pairs to "setXXX", "getXXX" where XXX is the same token
    // compare the parameter type of setXXX and the return type of getXXX to see if setXXX accepts getXXX's type 
    // convert the Bean's class name to an element (as root)
    // for each bean's valid setter, getter 
    // get the name and invoke the getter method on the Object
    // format the return from the invocation of the getter
    // create an element by the name of the bean and add it to the root element
    // return the formatted bean

    public static Element formatBeanAsDOMElement(Object o, Document doc, boolean bExpand) {
        Class<?> cl = o.getClass();
        Method[] aMethods = cl.getMethods();
        // bean names, with their getter and setters at the same index
        ArrayList<String> alBean = new ArrayList<String>();
        ArrayList<Method> alGetters = new ArrayList<Method>();
        ArrayList<ArrayList<Method>> alSetters = new ArrayList<ArrayList<Method>>();
        int iLimit = aMethods.length;
        for (int i = 0; i < iLimit; i++) {
            Method meth = aMethods[i];
            String szMethodName = meth.getName();
            boolean bGetter = szMethodName.startsWith("get");
            boolean bSetter = szMethodName.startsWith("set");
            if (bGetter || bSetter) {
                String szTemp = szMethodName.substring(3);
                int jLimit = szTemp.length();
                if (jLimit == 0) {
                    continue;
                }
                char[] aChars = szTemp.toCharArray();
                aChars[0] = Character.toLowerCase(aChars[0]);
                String szBeanName = new String(aChars);
                int iIndex;

                if ((iIndex = alBean.indexOf(szBeanName)) >= 0) {
                    // keep the getter with the most specific return type
                    Method methWork = alGetters.get(iIndex);
                    if (bGetter && methWork != null) {
                        Method methGood = null;
                        Class<?> clRet1 = meth.getReturnType();
                        Class<?> clRet2 = methWork.getReturnType();
                        if (clRet1.isAssignableFrom(clRet2)) {
                            methGood = methWork;
                        }
                        if (clRet2.isAssignableFrom(clRet1)) {
                            methGood = meth;
                        }
                        if (methGood == null) {
                            throw new IllegalArgumentException();
                        }
                        alGetters.set(iIndex, methGood);
                    }
                } else { // startup a new bean signature
                    alBean.add(szBeanName);
                    iIndex = alBean.size() - 1;
                    alGetters.add(null);
                    alSetters.add(null);
                }

                // set the value as a getter, unless one was chosen above
                if (bGetter && alGetters.get(iIndex) == null) {
                    alGetters.set(iIndex, meth);
                }

                // set the value as a setter
                if (bSetter) {
                    ArrayList<Method> alWork = alSetters.get(iIndex);
                    if (alWork == null) {
                        alWork = new ArrayList<Method>();
                        alSetters.set(iIndex, alWork);
                    }
                    alWork.add(meth);
                }

            }
        }

        // We now have the basic details of a bean to extract
        // ready to extract the bean properties from this object. 

        // create the root element of the Java Bean
        Element hlElem = doc.createElement("javaBean");
        hlElem.setAttribute("class", cl.getName());

        // format each property and add it to the resulting element. 
        iLimit = alBean.size();
        int iGetSize = alGetters.size();
        int iSetSize = alSetters.size();
        for (int i = 0; i < iLimit; i++) {
            Method methGetter;
            ArrayList<Method> alWork;
            // if there is a setter and a getter
            if (iGetSize > i && (methGetter = alGetters.get(i)) != null) {
                if (iSetSize > i && (alWork = alSetters.get(i)) != null) {
                    String szBeanName = alBean.get(i);
                    // find a bean setter that accepts the return value of the getter
                    Class<?> clGet = methGetter.getReturnType();
                    Class<?>[] aclParms;
                    Object oValue;
                    int jLimit = alWork.size();
                    Method methSetter = null;
                    for (int j = 0; j < jLimit; j++) {
                        methSetter = alWork.get(j);
                        aclParms = methSetter.getParameterTypes();
                        if (aclParms.length == 1) {
                            if (aclParms[0].isAssignableFrom(clGet)) {
                                // found a suitable setter method
                                break;
                            }
                            methSetter = null;
                        }
                    }
                    if (methSetter != null) {
                        try {
                            oValue = methGetter.invoke(o);
                        } catch (Exception eE) {
                            ErrWrappedException wrpE = new ErrWrappedException();
                            wrpE.setWrappedException(eE);
                            throw wrpE;
                        }
                        Element elem = formatObjectAsDOMElement(oValue, doc, null, clGet.getName(), bExpand);
                        Element nmElem = doc.createElement(szBeanName);
                        nmElem.appendChild(elem);
                        hlElem.appendChild(nmElem);
                    } else {
                        throw new IllegalStateException();
                    }
                }

            }

        }

        return hlElem;

    }

    /**
     * Formats a Java object as a DOM element, including the class name of the object.
     * @param o the object to format
     * @param doc the Document to format into
     * @param bExpand if you want to expand beans.
     * @return the DOM element of the formatted object.
     */
    public static Element formatObjectAsDOMElement(Object o, Document doc, boolean bExpand) {
        return formatObjectAsDOMElement(o, doc, null, null, bExpand);
    }

    /**
     * Formats a Java object as a DOM element, including the class name of the object.
     * @param o the object to format
     * @param doc the Document to format into
     * @param szNullTag the outermost tag to use if the object is null
     * @param szNullClassName the class name to use if the object is null (which will be written as an attribute)
     * @param bExpand if you want to expand beans.
     * @return the DOM element of the formatted object.
     */
    public static Element formatObjectAsDOMElement(Object o, Document doc, String szNullTag, String szNullClassName,
            boolean bExpand) {
        Class<?> cl = null;
        Element elem = null;

        // if the object is null, format it as an "nil" element

        if (o == null) {
            Element nullElem = doc.createElement("object");
            nullElem.setAttribute("xsi:nil", "true");
            elem = nullElem;
            if (szNullTag != null) {
                Element parentElem = doc.createElement(szNullTag);
                if (szNullClassName != null) {
                    parentElem.setAttribute("class", szNullClassName);
                }
                parentElem.appendChild(nullElem);
                elem = parentElem;
            }
            return elem;
        }

        // Determine what type of object is to be formatted and call the
        // appropriate formatter.
        // This is where recursion occurs for a Collection object. Each 
        // object in a Collection is formatted and added to Collection.
        // The result is the entire Collection broken into individual
        // parts and then re-assembled. 

        cl = o.getClass();

        // arrays (including arrays of primitives) use the array formatter
        if (cl.isArray()) {
            elem = formatArrayAsDOMElement(o, doc, bExpand);
            return elem;
        }

        // If an object implements FmtDOMElement Intf (aka "direct" formatting)
        if (o instanceof FmtDOMElementIntf) {
            FmtDOMElementIntf deI = (FmtDOMElementIntf) o;
            elem = deI.formatDOMElement(doc, bExpand);
            return elem;
        }

        // if the object is a FmtDOMBeanIntf, we can format it. 
        if (o instanceof FmtDOMBeanIntf) {
            elem = formatBeanAsDOMElement(o, doc, bExpand);
            return elem;
        }

        // if o is an ArrayList, format it with the list formatter
        if (o instanceof ArrayList) {
            elem = formatArrayListAsDOMElement((ArrayList) o, doc, bExpand);
            return elem;
        }

        // if o is a Map, format it with the map formatter.
        if (o instanceof Map) {
            elem = formatMapAsDOMElement((Map) o, doc, bExpand);
            return elem;
        }

        // if o is a Collection, format it with the collection formatter.
        if (o instanceof Collection) {
            elem = formatCollectionAsDOMElement((Collection) o, doc, bExpand);
            return elem;
        }

        // Process operations for standard objects.
        String szTemp = null;
        boolean bPrimitive = false;

        // locales must be treated specially since they can be changed
        // primitive wrappers and strings are output without expansion of a JavaBean. 
        // this conversion must be made before determining if an object can be converted
        // from a JavaBean (ex: date). 
        if (o instanceof Locale) {
            Locale locale = (Locale) o;
            StringBuffer szbTemp = new StringBuffer();
            szbTemp.append(locale.getLanguage());
            szbTemp.append('%');
            szbTemp.append(locale.getCountry());
            szbTemp.append('%');
            szbTemp.append(locale.getVariant());
            szTemp = szbTemp.toString();
        }

        // dates must also be treated specially since they can be in different formats
        if (o instanceof Date) {
            DateFormat dateFmt = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL,
                    Locale.getDefault());
            szTemp = dateFmt.format((Date) o);
        }

        // primitive wrappers and Strings are output without expansion of a JavaBean
        if (o.getClass().isPrimitive()) {
            bPrimitive = true;
            szTemp = o.toString();
        }
        if (o instanceof Number || o instanceof Boolean || o instanceof String || o instanceof Character) {
            szTemp = o.toString();
        }

        //  If szTemp has a value, output it now
        if (szTemp != null) {
            Locale locale = Locale.getDefault();
            String szLanguage = locale.getLanguage();
            String szCountry = locale.getCountry();
            String szVariant = locale.getVariant();
            elem = doc.createElement("object");
            elem.setAttribute("class", cl.getName());
            elem.setAttribute("locale", locale.toString());
            elem.setAttribute("localeLanguage", szLanguage);
            elem.setAttribute("localeCountry", szCountry);
            elem.setAttribute("localeVariant", szVariant);
            if (bPrimitive) {
                elem.setAttribute("primitive", "true");
            }
            elem.appendChild(doc.createTextNode(szTemp));
            // the full date-time text stops at seconds, so the milliseconds are kept beside it
            if (o instanceof Date) {
                elem.setAttribute("milliseconds", Long.toString(Math.floorMod(((Date) o).getTime(), 1000L)));
            }
            return elem;
        }

        // determine if Enum
        Class<?> clWork = null;
        try {
            clWork = Class.forName("java.lang.Enum");
        } catch (Exception eE) {
        }

        // if the allow expansion switch is set and the class is not an enum
        // go ahead and expand the class and format the JavaBean. 
        if (bExpand && clWork != null && !clWork.isAssignableFrom(cl)) {
            // there are many system classes, some standard, some not. 
            // Do not expand the non-standard bean elements. Catch them
            // by the package name. 
            String szClass = cl.getName();
            if (szClass.indexOf(Company.CLASS_PREFIX) >= 0) {
                elem = formatBeanAsDOMElement(o, doc, bExpand);
                return elem;
            }
        }

        // We formatting some other class that is probably very difficult to format
        // breaking it into base64 output is the last possible way to get this
        // object into the DOM
        cl = o.getClass();
        byte[] aBytes = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(o);
            // force the streams to close
            oos.close();
            bos.close();
            aBytes = bos.toByteArray();
        } catch (Exception eE) {
            throw new RuntimeException(FmtMisc.formatExceptionText(eE));
        }
        szTemp = FmtCnv.toBase64(aBytes);
        elem = doc.createElement("object");
        elem.setAttribute("class", cl.getName());
        elem.setAttribute("encoding", "base64");
        elem.appendChild(doc.createTextNode(szTemp));

        return elem;
    }

    /**
     * Determines if this class implements the FmtDOMElementIntf.
     * @param cl the class to test
     * @return true if the class has the formatDOMElement method of the FmtDOMElementIntf. 
     */
    public static boolean isDOMElementIntf(Class<?> cl) {
        try {
            // verify that the Class is not null
            Class<?>[] aClP = null;
            Class<?> clRef = org.renvotro.format.FmtDOMElementIntf.class;
            Method[] aMeth = clRef.getMethods();
            boolean bGotMethod = false;
            if (cl == null) {
                return false;
            }

            // find the formatDOMElement method of the interface and break. 
            int iLimit = aMeth.length;
            for (int i = 0; i < iLimit; i++) {
                if (aMeth[i].getName().equals("formatDOMElement")) {
                    aClP = aMeth[i].getParameterTypes();
                    bGotMethod = true;
                    break;
                }
            }
            if (!bGotMethod || cl.getMethod("formatDOMElement", aClP) == null)
                return false;

            return true;
        } catch (Exception eE) {
            return false;
        }

    }

    /**
     * Extracts fields from an XML DOM element into an object.
     * The fields must have their corresponding bean setters. 
     * @param oBean the instanced bean to receive the field data.
     * @param topElem the Element to extract.
     * @param szGroupTagName the Group tag name to find in the DOM.
     */
    public static void extractBeanFromDOMElement(Object oBean, Element topElem, String szGroupTagName) {
        Element realTopElem = topElem;
        Node n = null;

        // if this is not the grouping element, find it
        // weakness here, if we traverse forever, we'll have an infinite loop
        while (!realTopElem.getTagName().equals(szGroupTagName)) {
            NodeList nl = realTopElem.getChildNodes();
            int iLimit = nl.getLength();
            for (int i = 0; i < iLimit; i++) {
                n = nl.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    break;
                }
            }
            realTopElem = (Element) n;
        }

        // Retrieve the list of methods for the bean
        Class<?> cl = oBean.getClass();
        Method[] aMeth = cl.getMethods();
        int jLimit = aMeth.length;

        // find the key field name
        String szKeyField = realTopElem.getAttribute("keyField");

        // build the list of setXXX, getXXX methods, around the name in the middle
        // preload the nodes of the top node and loop through them until finished
        NodeList nl = realTopElem.getChildNodes();
        int iLimit = nl.getLength();
        for (int i = 0; i < iLimit; i++) {
            n = nl.item(i);
            // only search for element nodes
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;

            // find the field name. 
            Element fieldElem = (Element) n;
            String szTagName = fieldElem.getTagName();

            // skip if key field
            if (szTagName.equals(szKeyField))
                continue;

            // establish the get and set method names
            char[] aChars = szTagName.toCharArray();
            aChars[0] = Character.toUpperCase(aChars[0]);
            String szBase = new String(aChars);
            String szGetter = "get" + szBase;
            String szSetter = "set" + szBase;

            // scan the list of methods to find a getter and setter for this field
            Method gMeth = null;
            Method sMeth = null;
            for (int j = 0; j < jLimit; j++) {
                Method meth = aMeth[j];
                // find the "getXXX" and "setXXX" methods
                if (meth.getName().equals(szGetter)) {
                    gMeth = meth;
                }
                if (meth.getName().equals(szSetter)) {
                    sMeth = meth;
                }
            }

            if (gMeth == null) {
                throw new IllegalArgumentException(szGetter);
            }
            if (sMeth == null) {
                throw new IllegalArgumentException(szSetter);
            }

            // obtain the class from the return of the getXXX method
            Class<?> clReturn = gMeth.getReturnType();
            String szClass;
            if (clReturn.isPrimitive()) {
                szClass = null;
            } else {
                szClass = clReturn.getName();
            }

            Object o = FmtDOM.extractObjectFromDOMElement(fieldElem, szClass);
            // set the field using using the setter field of the bean
            try {
                sMeth.invoke(oBean, o);
            } catch (Exception eE) {
                if (eE instanceof RuntimeException) {
                    throw (RuntimeException) eE;
                }
                throw new RuntimeException(FmtMisc.formatExceptionText(eE));
            }
        }

    }

    /**
     * Extracts an object from a DOM element, including the class name of the object.
     * <br><b>Special Values:</b>
     * <br><code>szDefaultClass</code> provides a "class" to use if no class can be automatically determined or if null
     * <br><br>
     * @param topElem the Element to extract
     * @param szDefaultClass the class to use if no class is provided
     * @return the object that was extracted
     */
    public static Object extractObjectFromDOMElement(Element topElem, String szDefaultClass) {
        Node n = null;
        Object o = null;
        Class<?> cl = null;
        Class<?> clObject = null;
        String szObjectClass = null;
        byte[] aBytes = null;

        // find the class name of this object
        // if the "object" attribute is not supplied, search
        // through the elements for one element. If the following
        // objects exist
        //
        // the top element can be the instance. If no class is provided then do
        // for the following cases. 
        // <object class="xxxx">data</object>
        // <class>data</class>
        // <subElem class=xxxx wrapper="true">data</subElem> 

        // test for the case it is a wrapper element
        if (topElem.hasAttribute("wrapper")) {
            String szWrapper = topElem.getAttribute("wrapper");
            Boolean oBool = new Boolean(szWrapper);
            if (oBool.booleanValue()) {
                NodeList nl = topElem.getChildNodes();
                int iLimit = nl.getLength();
                for (int i = 0; i < iLimit; i++) {
                    // find the child of the node
                    n = nl.item(i);
                    // success
                    if (n.getNodeType() == Node.ELEMENT_NODE)
                        break;
                }
                Element elem = (Element) n;
                return extractObjectFromDOMElement(elem, szDefaultClass);
            }
        }

        // We now know the top level element IS NOT a wrapper. The intent is to
        // find an element corresponding to the case in which <object class="xxx"> 
        // exists or test for which class exists. 

        // try to obtain the "class" from the top level attribute list
        if (topElem.hasAttribute("class")) {
            szObjectClass = topElem.getAttribute("class");
        }

        // audit the object class name
        // If the class isn't available from the top level, look for
        // a viable secondary source. If no secondary class exist, 
        // assume we are processing a special case. 
        if (szObjectClass == null || szObjectClass.length() == 0) {
            // use the default class if one is defined
            szObjectClass = szDefaultClass;
            // special case, the element is either already a wrapper object
            // or it represents an array
            if (szObjectClass != null && szObjectClass.startsWith("["))
                szObjectClass = null;
        }

        // resolve the class (if possible)
        if (szObjectClass != null) {
            try {
                clObject = Class.forName(szObjectClass);
            } catch (Exception eE) {
                if (eE instanceof RuntimeException) {
                    throw (RuntimeException) eE;
                }
                throw new RuntimeException(eE);
            }
        }

        // if necessary, locate an element within this element
        // that corresponds to a data element, i.e.,
        // <object class="xxx"> elements...
        NodeList nl = topElem.getChildNodes();
        boolean bExplicitObject = false;
        Element elem;

        // Examine the child nodes of this element. There may be an "object" element that
        // contains either the full object data or the base64 encoded data. 
        // test topElem first
        if (topElem.getTagName().equals("object")) {
            elem = topElem;
            bExplicitObject = true;
        } else {
            // loop through the child nodes. If more than one exists, terminate
            elem = null;
            int iLimit = nl.getLength();
            for (int i = 0; i < iLimit; i++) {
                n = nl.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    // abort if a second element node exists
                    if (bExplicitObject) {
                        bExplicitObject = false;
                        elem = null;
                        break;
                    }
                    // look for an element called "object"
                    elem = (Element) n;
                    if (!elem.getTagName().equals("object")) {
                        bExplicitObject = false;
                        elem = null;
                        break;
                    }
                    bExplicitObject = true;
                }
            }
            // at this point, if elem==null no object was found
            // if elem != null then we found our object
            // all other known cases terminate
        }

        // branch if the data is contained within the "object" element
        if (bExplicitObject) {

            // if this element is identified as "nil", then the Object reference is null
            if (elem.hasAttribute("xsi:nil"))
                return null;

            // The class (data type) is needed to build this object
            String szClass = elem.getAttribute("class");
            if (szClass.length() == 0) {
                throw new IllegalArgumentException();
            }

            nl = elem.getChildNodes();
            StringBuffer szb = new StringBuffer();
            int iLimit = nl.getLength();
            for (int i = 0; i < iLimit; i++) {
                n = nl.item(i);
                if (n.getNodeType() == Node.TEXT_NODE) {
                    CharacterData cData = (CharacterData) n;
                    // collect the data into the work buffer
                    String szData = cData.getData();
                    szb.append(szData);
                }
            }

            String szData = szb.toString();
            if (szData == null) {
                throw new IllegalStateException();
            }

            // test for the case that this is a base64 encode object
            if (elem.hasAttribute("encoding")) {
                String szEncoding = elem.getAttribute("encoding");
                boolean bValidEncoding = false;
                if (szEncoding.equals("base64")) {
                    bValidEncoding = true;
                    aBytes = FmtCnv.fromBase64(szData);
                }
                if (!bValidEncoding) {
                    throw new IllegalArgumentException();
                }
                try {
                    ByteArrayInputStream bis = new ByteArrayInputStream(aBytes);
                    ObjectInputStream ois = new ObjectInputStream(bis);
                    ois.setObjectInputFilter(oif -> (oif.serialClass() != null && oif.serialClass().getName().equals(szClass))
                            ? ObjectInputFilter.Status.ALLOWED : OIFBASE64.checkInput(oif));
                    o = ois.readObject();
                } catch (Exception eE) {
                    throw new RuntimeException(FmtMisc.formatExceptionText(eE));
                }
                return o;
            }

            // the data is in canonical form, try to we instance
            o = null;
            try {

                // handle the case that the object is a date
                if (szClass.equals("java.util.Date")) {
                    String szLanguage = "";
                    String szCountry = "";
                    String szVariant = "";
                    Locale locale;
                    if (elem.hasAttribute("locale")) {
                        // locale may vary
                        szLanguage = elem.getAttribute("localeLanguage");
                        szCountry = elem.getAttribute("localeCountry");
                        szVariant = elem.getAttribute("localeVariant");
                        locale = new Locale(szLanguage, szCountry, szVariant);
                    } else {
                        locale = Locale.getDefault();
                    }
                    DateFormat dateFmt = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale);
                    o = dateFmt.parse(szData);
                    if (elem.hasAttribute("milliseconds")) {
                        o = new Date(((Date) o).getTime() + Long.parseLong(elem.getAttribute("milliseconds")));
                    }
                }

                // handle the case that the object is a Locale
                if (szClass.equals("java.util.Locale")) {
                    // empty parts (no country, no variant) must be kept in their places
                    String[] aszParts = szData.split("%", -1);
                    Locale locale = new Locale(aszParts[0], aszParts[1], aszParts[2]);
                    o = locale;
                }

                // handle the case that the object is a Character
                if (szClass.equals("java.lang.Character")) {
                    cl = Class.forName(szClass);
                    Constructor<?> cns = cl.getConstructor(new Class[] { Character.TYPE });
                    o = cns.newInstance(new Character((szData.toCharArray())[0]));
                }

                if (o == null) {
                    // general case, only one String constructor exists
                    cl = Class.forName(szClass);
                    Constructor<?> cns = cl.getConstructor(new Class[] { String.class });
                    o = cns.newInstance(szData);
                }

                return o;
            } catch (Exception eE) {
                if (eE instanceof RuntimeException) {
                    throw (RuntimeException) eE;
                }
                throw new RuntimeException(FmtMisc.formatExceptionText(eE));
            }

        }

        // check for explicit implements the FmtDOMElementIntf
        if (FmtDOM.isDOMElementIntf(clObject)) {
            try {
                o = clObject.newInstance();
            } catch (Exception eE) {
                if (eE instanceof RuntimeException) {
                    throw (RuntimeException) eE;
                }
                throw new RuntimeException(eE);
            }
            FmtDOMElementIntf deI = (FmtDOMElementIntf) o;
            deI.extractDOMObject(topElem);
            return o;
        }

        // check for a FmtDOM list element
        String szData = topElem.getTagName();
        if (szData.equals("arraylist")) {
            o = extractArrayListFromDOMElement(topElem);
            return o;
        }

        // check for a FmtDOM Map element
        if (szData.equals("map")) {
            o = extractMapFromDOMElement(topElem);
            return o;
        }

        // check for a FmtDOM Collection element
        if (szData.equals("collection")) {
            o = extractCollectionFromDOMElement(topElem);
            return o;
        }

        // check for a FmtDOM Array element
        if (szData.equals("array")) {
            o = extractArrayFromDOMElement(topElem);
            return o;
        }

        // elements of type FmtDOM generate a Bean. 
        if (szData.equals("javaBean")) {
            try {
                o = clObject.newInstance();
            } catch (Exception eE) {
                if (eE instanceof RuntimeException) {
                    throw (RuntimeException) eE;
                }
                throw new RuntimeException(eE);
            }
            extractBeanFromDOMElement(o, topElem, "javaBean");
            return o;
        }

        // Try to look at the listr of child elements to see if one is present
        //  examine the element to find the data
        nl = topElem.getChildNodes();
        elem = null;
        int iLimit = nl.getLength();
        // all nodes in this list must be in element nodes
        // if more than one is found, terminate the search
        for (int i = 0; i < iLimit; i++) {
            n = nl.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                if (elem != null) {
                    throw new IllegalArgumentException();
                }
                elem = (Element) n;
            }
        }

        if (elem == null) {
            // we have no choice, the data either isn't there or is
            // unrecognizable. 
            throw new IllegalArgumentException();
        }

        // we recursively call our self with the extract element which will
        // either with our without an "object" element. It will recursively
        // call our self with the element and if that works, we'll get an 
        // object. 
        o = extractObjectFromDOMElement(elem, null);

        return o;

    }

    /**
     * Extracts a Java Map from a DOM Element.
     * @param topElem the Element to extract
     * @return the Map that was extracted
     */
    // Extract the key elements from each entry element
    // Extract the value elements from each entry element
    // Put the key and value objects into the map
    // return the map

    public static Map extractMapFromDOMElement(Element topElem) {
        Object oKey = null;
        Object oValue = null;

        // if this Map is null ("wrapped"), return null
        if (topElem.hasAttribute("xsi:nil")) {
            return null;
        }

        // create a Map of the same type from the "class" attribute 
        String szClass = topElem.getAttribute("class");
        Map m;
        try {
            Class cl = Class.forName(szClass);
            m = (Map) cl.newInstance();
        } catch (Exception eE) {
            if (eE instanceof RuntimeException) {
                throw (RuntimeException) eE;
            }
            throw new RuntimeException(eE);
        }

        // go through the list of entries for this Map and extraxt each entry. 

        NodeList nlEntries = topElem.getChildNodes();
        int iLimit = nlEntries.getLength();
        Node n;
        for (int i = 0; i < iLimit; i++) {
            n = nlEntries.item(i);
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;

            Element entryElem = (Element) n;

            // if it is an entry element, get its child node list
            if (entryElem.getTagName().equals("entry")) {
                NodeList nl = entryElem.getChildNodes();
                int jLimit = nl.getLength();
                for (int j = 0; j < jLimit; j++) {
                    n = nl.item(j);
                    if (n.getNodeType() != Node.ELEMENT_NODE)
                        continue;

                    Element elem = (Element) n;

                    // obtain the "class" if available
                    if (elem.hasAttribute("class")) {
                        szClass = elem.getAttribute("class");
                    } else {
                        szClass = null;
                    }

                    // extract the "key" element
                    if (elem.getTagName().equals("key")) {
                        // extract the key element
                        Element keyElem = elem;
                        NodeList nl2 = keyElem.getChildNodes();
                        int kLimit = nl.getLength();
                        for (int k = 0; k < kLimit; k++) {
                            n = nl2.item(k);
                            if (n.getNodeType() == Node.ELEMENT_NODE) {
                                break;
                            }
                        }
                        elem = (Element) n;
                        oKey = FmtDOM.extractObjectFromDOMElement(keyElem, szClass);
                    }

                    // extract the "value" element
                    if (elem.getTagName().equals("value")) {
                        // extract the value element
                        Element valueElem = elem;
                        NodeList nl2 = valueElem.getChildNodes();
                        int kLimit = nl.getLength();
                        for (int k = 0; k < kLimit; k++) {
                            n = nl2.item(k);
                            if (n.getNodeType() == Node.ELEMENT_NODE) {
                                break;
                            }
                        }
                        elem = (Element) n;
                        oValue = FmtDOM.extractObjectFromDOMElement(valueElem, szClass);
                    }
                }

                // put the entry into the map
                m.put(oKey, oValue);
            }
        }

        // return the map
        return m;

    }

    /**
     * Extracts a Java Collection from a DOM Element.
     * @param topElem the Element to extract
     * @return the Collection that was extracted
     */
    // Extract the first child element from each entry element
    // Put the extracted object into the Collection
    // return the Collection

    public static Collection extractCollectionFromDOMElement(Element topElem) {
        Object oValue = null;

        // if this Collection is null ("wrapped"), return null
        if (topElem.hasAttribute("xsi:nil")) {
            return null;
        }

        // create a Collection of the same type from the "class" attribute 
        String szClass = topElem.getAttribute("class");
        Collection coll;
        try {
            Class cl = Class.forName(szClass);
            coll = (Collection) cl.newInstance();
        } catch (Exception eE) {
            if (eE instanceof RuntimeException) {
                throw (RuntimeException) eE;
            }
            throw new RuntimeException(eE);
        }

        // go through the list of entries for this Collection and extract each entry. 

        NodeList nlEntries = topElem.getChildNodes();
        int iLimit = nlEntries.getLength();
        Node n;
        for (int i = 0; i < iLimit; i++) {
            n = nlEntries.item(i);
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;

            Element entryElem = (Element) n;

            // if it is an entry element, get its child node list
            if (entryElem.getTagName().equals("entry")) {
                NodeList nl = entryElem.getChildNodes();
                int jLimit = nl.getLength();
                for (int j = 0; j < jLimit; j++) {
                    n = nl.item(j);
                    if (n.getNodeType() != Node.ELEMENT_NODE)
                        continue;

                    Element elem = (Element) n;

                    // extract the object from the first child element
                    oValue = FmtDOM.extractObjectFromDOMElement(elem, null);
                    break;
                }
                // put the entry into the collection
                coll.add(oValue);
            }
        }

        // return the collection
        return coll;

    }

    /**
     * Extracts a Java ArrayList from a DOM Element.
     * @param topElem the Element to extract
     * @return the ArrayList that was extracted
     */
    // GOAL: to construct an ArrayList of the objects from the element passed in
    // begin by reading the size attribute
    // get the "class" attribute and use the class name to construct the list
    // else use java.util.ArrayList as the default class
    // while there are more child elements 
    // build the list from the entry elements
    // return the ArrayList to be used

    public static ArrayList extractArrayListFromDOMElement(Element topElem) {

        // if this ArrayList is null ("wrapped"), return null
        if (topElem.hasAttribute("xsi:nil")) {
            return null;
        }

        // read the size from the attributes
        int iLimit;
        try {
            iLimit = Integer.parseInt(topElem.getAttribute("size"));
        } catch (Exception eE) {
            iLimit = 0;
        }

        // create a ArrayList of the same type from the "class" attribute 
        String szClass;
        ArrayList al;
        try {
            szClass = topElem.getAttribute("class");
            if (szClass == null || szClass.length() == 0) {
                szClass = "java.util.ArrayList";
            }
            Class cl = Class.forName(szClass);
            Constructor cons = cl.getConstructor(new Class[] { Integer.TYPE });
            al = (ArrayList) cons.newInstance(new Object[] { new Integer(iLimit) });
        } catch (Exception eE) {
            if (eE instanceof RuntimeException) {
                throw (RuntimeException) eE;
            }
            throw new RuntimeException(eE);
        }

        // go through the list of entries for this ArrayList and extract each entry. 
        NodeList nlEntries = topElem.getChildNodes();
        iLimit = nlEntries.getLength();
        Node n;
        for (int i = 0; i < iLimit; i++) {
            n = nlEntries.item(i);
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;

            Element entryElem = (Element) n;

            // if it is an entry element, get its child node list
            if (entryElem.getTagName().equals("entry")) {
                // a null entry is written without a "class", as in the map reader
                szClass = entryElem.hasAttribute("class") ? entryElem.getAttribute("class") : null;
                NodeList nl = entryElem.getChildNodes();
                int jLimit = nl.getLength();
                for (int j = 0; j < jLimit; j++) {
                    n = nl.item(j);
                    if (n.getNodeType() == Node.ELEMENT_NODE)
                        break;
                }
                Element elem = (Element) n;

                // extract the entry using its "class"
                Object oEntry = FmtDOM.extractObjectFromDOMElement(entryElem, szClass);
                al.add(oEntry);
            }
        }

        // reduce the contents to the size of the construciton
        al.trimToSize();

        // return the ArrayList
        return al;

    }

    /**
     * Extracts a Java array from a DOM Element. Arrays of primitives are returned as the equivalent "wrapped" 
     * array of objects. 
     * @param topElem the Element to extract.
     * @return the array that was extracted.
     */
    // GOAL: to construct an Object[] of the objects from the element passed in
    // begin by reading the size attribute
    // use the Array object methods to construct an array of the correct size
    // get the "class" attribute and use the class name to construct the array
    // while there are more child elements 
    // build the array from the top elements
    // return the Object[] to be used

    public static Object[] extractArrayFromDOMElement(Element topElem) {

        // if this array is null ("wrapped"), return null
        if (topElem.hasAttribute("xsi:nil")) {
            return null;
        }

        // read the size from the attributes
        int iLimit;
        try {
            iLimit = Integer.parseInt(topElem.getAttribute("size"));
        } catch (Exception eE) {
            throw new RuntimeException(eE);
        }

        // create an array of the type from the "class" attribute 
        String szClass = topElem.getAttribute("class");
        Object[] aO = null;
        Class<?> cl;
        try {
            cl = Class.forName(szClass);
        } catch (Exception eE) {
            if (eE instanceof RuntimeException) {
                throw (RuntimeException) eE;
            }
            throw new RuntimeException(eE);
        }
        aO = (Object[]) Array.newInstance(cl, iLimit);

        // go through the list of entries for this array and extract each entry. 
        NodeList nlEntries = topElem.getChildNodes();
        iLimit = nlEntries.getLength();
        Node n;
        for (int i = 0; i < iLimit; i++) {
            n = nlEntries.item(i);
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;

            Element entryElem = (Element) n;

            // if it is an entry element, get its child node list
            if (entryElem.getTagName().equals("entry")) {
                // put the entry into the array at the correct location
                int iIndex;
                try {
                    iIndex = Integer.parseInt(entryElem.getAttribute("index"));
                } catch (Exception eE) {
                    iIndex = i;
                }
                NodeList nl = entryElem.getChildNodes();
                int jLimit = nl.getLength();
                for (int j = 0; j < jLimit; j++) {
                    n = nl.item(j);
                    if (n.getNodeType() == Node.ELEMENT_NODE)
                        break;
                }
                Element elem = (Element) n;

                // extract the entry using the array's "class"
                Object oEntry = FmtDOM.extractObjectFromDOMElement(elem, szClass);
                aO[iIndex] = oEntry;
            }
        }

        // return the object array
        return aO;

    }

}

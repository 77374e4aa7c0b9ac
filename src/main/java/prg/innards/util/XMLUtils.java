package prg.innards.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import prg.research.sound.Date;
import prg.research.sound.Time;

/**
 * A set of static utility classes/methods for building and reading XML files.
 *
 */
public class XMLUtils {

	/**
	 * Convert the contents of an xml file into a HashMap.
	 * REQUIRED: Used only for non-nested entries.  Each key in the xml must be
	 * unique.
	 * @param in xml file contents
	 * @return HashMap<key name, value> -- handles int, float, double and
	 * Strings (including arrays of these types) but not other objects
	 */
	public static HashMap<String, Object> XML2HashMap(String in){
		// Tags follow what class2XML writes: a type attribute holding the simple type name, plus
		// is_null or is_array as flags. Only whether a flag is present is checked, never its
		// value.
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		HashMap<String, Object> map = new HashMap<String, Object>();

		try {
			// On a parse or IO error the trace is printed and the map built so far is returned,
			// possibly empty. A bad number in an int, float or double entry throws
			// NumberFormatException instead.
			InputStream is = new ByteArrayInputStream(in.getBytes("UTF-8"));
			Document doc = builder.build(is);
			Element root = doc.getRootElement();

			List<Element> children = root.getChildren();
			for(Element e : children){
				Object value = null;
				String type = e.getAttributeValue("type");
				boolean is_null = e.getAttributeValue("is_null") != null;
				boolean is_array = e.getAttributeValue("is_array") != null;

				// handle primitives (including  Strings)
				if(!is_null){
					if(!is_array){
						// A type other than String, int, float or double leaves the key out of the
						// map.
						if(type.compareTo("String") == 0){
							map.put(e.getName(), e.getValue());
						}else if(type.compareTo("int") == 0){
							map.put(e.getName(), new Integer(e.getValue()));
						}else if(type.compareTo("float") == 0){
							map.put(e.getName(), new Float(e.getValue()));
						}else if(type.compareTo("double") == 0){
							map.put(e.getName(), new Double(e.getValue()));
						}

					}else{ // arrays

						// Array types end in "[]", so "float[]" minus its last two chars gives
						// "float". Each child <v> becomes one element, in document order.
						type = type.substring(0, type.length() - 2); // strip []
						List<Element> array_els = e.getChildren();
						if(type.compareTo("String") == 0){
							String[] list = new String[array_els.size()];
							int cnt = 0;
							for(Element ee : array_els){
								list[cnt++] = ee.getValue();
							}
							map.put(e.getName(), list);
						}else if(type.compareTo("int") == 0){
							int[] list = new int[array_els.size()];
							int cnt = 0;
							for(Element ee : array_els){
								list[cnt++] = Integer.parseInt(ee.getValue());
							}
							map.put(e.getName(), list);
						}else if(type.compareTo("float") == 0){
							float[] list = new float[array_els.size()];
							int cnt = 0;
							for(Element ee : array_els){
								list[cnt++] = Float.parseFloat(ee.getValue());
							}
							map.put(e.getName(), list);
						}else if(type.compareTo("double") == 0){
							double[] list = new double[array_els.size()];
							int cnt = 0;
							for(Element ee : array_els){
								list[cnt++] = Double.parseDouble(ee.getValue());
							}
							map.put(e.getName(), list);
						}
					}
				}else{ // object is null
					// The key is kept with a null value, so containsKey still reports it.
					map.put(e.getName(), null);
				}

			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Create an XML file from an object of any type.  The declared fields of
	 * the object are read reflectively; each field becomes a tag carrying its
	 * type, holding the field's string value, a <v> entry per element for
	 * arrays, or an is_null attribute for null fields.
	 * @param obj any built-in or custom object to be represented by xml
	 * @return xml file version of the object. Can be rebuilt into a HashMap
	 * with the function XML2HashMap(.).
	 */
	public static String class2XML(Object obj){
		// Only fields declared on the runtime class itself are written; inherited fields are not.
		Class clazz = obj.getClass();
		String class_name = clazz.getSimpleName();

		Element element = new Element(class_name);
		Document myDocument = new Document(element);

		obj = clazz.cast(obj);

		Field[] fields = obj.getClass().getDeclaredFields();
		for(Field field : fields){

			// Skips the hidden reference an inner class holds to its enclosing instance, whose
			// name begins with "this". Any other field whose name starts with "this" is skipped
			// too.
			if(field.getName().startsWith("this")) continue;

			Element sub = new Element(field.getName());
			// The simple name drops the package, so a non-null TestClass field is typed
			// "TestClass", which XML2HashMap skips.
			sub.setAttribute("type", field.getType().getSimpleName());
			try {
				Object field_var = field.get(obj);
				if(field_var != null){
					if(field_var.getClass().isArray()){  // arrays must be made an individual element for each value
						sub.setAttribute("is_array", "true");

						for(int j = 0; j < Array.getLength(field_var); j++){
							Element subsub = new Element("v");

							Object item = Array.get(field_var, j);
							if(item != null){
								subsub.addContent(item.toString());
							}else{
								subsub.setAttribute("is_null", "true");
							}
							sub.addContent(subsub);
						}

					}else{
						sub.addContent(field_var.toString());
					}
				}else{  // object is null
					sub.setAttribute("is_null", "true");
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				continue;
			}
			// A field that could not be accessed gets no tag; after other read failures the tag is
			// still added, carrying only its type attribute.
			element.addContent(sub);
		}

		// The bytes written are read back as UTF-8. On an output error null is returned.
		StringOutputStream str_out = new StringOutputStream();
		String ret = null;
		try {
			XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat().setIndent("    "));
			outputter.output(myDocument, str_out);

			ret = str_out.getString();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Wrapper classes to get required value for xml tag.
	 * @param e parent element
	 * @param childName child tag name
	 * @return inside text of <parentTag><childName>blahhh</childName>..</.. tag
	 */
	public static String getRequired(Element e, String childName){
		Element childElement = e.getChild(childName);
		if(childElement == null){
			// A missing child is an error; a child with empty text returns an empty string.
			throw new RuntimeException("XMLUtils-"+e+" missing child "+childName);
		}else{
			String value = childElement.getValue();
			if(value == null){
				throw new RuntimeException("XMLUtils-"+e+"'s child "+childName+" is missing value");
			}else{
				return value;
			}
		}
	}

	/**
	 * Wrapper classes to get optional value for xml tag.
	 * @param e parent element
	 * @param childName child tag name
	 * @return inside text of <parentTag><childName>blahhh</childName>..</.. tag, or null if there is no child of this type or no value
	 */
	public static String getOptional(Element e, String childName){
		Element childElement = e.getChild(childName);
		if(childElement == null){
			return null;
		}else{
			String value = childElement.getValue();
			return value;
		}
	}

	/**
	 * Returns the required element based on the enums.
	 * Throws an illegal argument exception if no suitable match is found.
	 */
	public static <T extends Enum> T getRequiredEnum(Element e, String childName, T[] enums){
		// Matching is exact and case-sensitive on name(). On no match the message lists every
		// name, e.g. "A, B".
		String value = getRequired(e, childName);
		for(T en:enums){
			if(en.name().equals(value)){
				return en;
			}
		}
		String enumsAsOneString = "";
		String delim = "";
		for(Enum en:enums){
			enumsAsOneString += delim + en.name();
			delim = ", ";
		}
		throw new IllegalArgumentException("Error, value "+value + " matches none of enums:"+enumsAsOneString);
	}


	public static float getRequiredAttFloat(Element e, String att){
		// A missing attribute throws; text that isn't a number throws NumberFormatException from
		// the parse.
		String attStr = e.getAttributeValue(att);
		if(attStr != null) return Float.parseFloat(attStr);
		else throw new RuntimeException("ERROR: XML attribute "+att+" exists without value");
	}

	public static int getRequiredAttInt(Element e, String att){
		String attStr = e.getAttributeValue(att);
		if(attStr != null) return Integer.parseInt(attStr);
		else throw new RuntimeException("ERROR: XML attribute "+att+" exists without value");
	}

	/**
	 * @param xmlFile path to xmlFile (throws runtime exception if not found)
	 * @return root object of xml file (throws runtime exception on any problems parsing the file)
	 */
	public static Element getRoot(String xmlFile){
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		File in_file = new File(xmlFile);

		// A missing file is reported here rather than through the parser.
		if(in_file.exists() == false){
			throw new RuntimeException("Can't find xml file: " + xmlFile);
		}

		Element root = null;

		try {
			Document doc = builder.build(in_file);
			root = doc.getRootElement();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JDOMException e) {
			e.printStackTrace();
		}

		// Parse errors were only printed above, so they surface here as a null root.
		if(root == null){
			throw new RuntimeException("Couldn't parse in xml file "+xmlFile+", root is null.");
		}

		return root;
	}

	public static Date getDate(String s){
		return Date.buildDate(s);
	}

	public static Time getTime(String s){
		return Time.buildTime(s);
	}

	///////////////////////////// stuff for created xml only //////////////////////////

	/** The bytes written, read back as UTF-8, the XMLOutputter's encoding. */
	public static class StringOutputStream extends ByteArrayOutputStream{
		public String getString() {
			return new String(toByteArray(), StandardCharsets.UTF_8);
		}
	} // ---------- end class StringOutputStream

	private static class TestClass{
		String name;
		int intNum;
		float floatNum;
		Object foo;
		TestClass bar;
		float[] floatArray;

		public TestClass(){}
	}

	public static void main(String[] args){
		TestClass test = new TestClass();

		test.floatNum = 10f;
		test.name = "test string!";
		test.intNum = 11;
		test.floatArray = new float[10];
		test.bar = null;

		String str = class2XML(test);
		System.out.println(str);
		System.out.println("");

		HashMap<String, Object> map = XML2HashMap(str);
		for(Iterator keyIterator = map.keySet().iterator(); keyIterator.hasNext(); ){
			System.out.println(keyIterator.next());
		}
	}
}

/*
 * Holds one sound file's record (id, filename, rating, play count, last play date and time) and
 * turns clips into XML by reflection. generateXML serializes each clip with class2XML, strips the
 * XML declaration line from each result and concatenates the rest, giving one element per clip
 * with no declaration.
 */
package prg.research.sound;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import prg.innards.util.XMLUtils;

public class SoundClip {
		public int id=0;
		public String filename;
		
		public float rating=0;
		public int timesPlayed=0;
		public Date lastPlayDate;
		public Time lastPlayTime;
		
		public SoundClip(String filename,int id) {
			// Short form for a clip never played: rating 0, play count 0 and no last play date or
			// time.
			this(filename,id,0.0f,0,null,null);												
		}
		
		public SoundClip(String filename,int id,float rating,int timesPlayed,Date lastDate,Time lastTime) {
			this.filename = filename;
			this.id = id;
			this.rating = rating;
			this.timesPlayed = timesPlayed;
			this.lastPlayDate = lastDate;
			this.lastPlayTime = lastTime;
		}
		
		public String toString() {
			String rep = "";
			rep+=filename+"\n";
			rep+="\tid: "+id+"\n";
			rep+="\tRating: "+rating+"\n";
			rep+="\tTimes played: "+timesPlayed+"\n";
			// Last play date and time are printed only once the clip has been played.
			if(timesPlayed>0) {
				rep+="\tLast Play Date: "+lastPlayDate.toString()+"\n";
				rep+="\tLast Play Time: "+lastPlayTime.toString()+"\n";
			}
			rep+="\tEmotions:\n";
			return rep;
		}
		
		public static String generateXML(List<SoundClip> newClips) {
			String res = "";
			for (SoundClip c : newClips) {
				String curXMLSnippet = class2XML(c);
				// one clip at a time, so get rid of that extraneous header stuff
				curXMLSnippet = curXMLSnippet.substring(curXMLSnippet.indexOf('\n')).trim()+"\n";
				res += curXMLSnippet;
			}
			return res;
		}
		
		/**
		 * Builds a document whose root is named after the object's simple class name with class
		 * set to wav, then adds one child per field declared directly on that class, named after
		 * the field and carrying its simple type name. Null values get is_null, ArrayList values
		 * are left empty, and other values contribute their toString text.
		 */
		public static String class2XML(Object obj) {
			
			Class cl = obj.getClass(); //get your class
			String class_name = cl.getSimpleName();
			Element element = new Element(class_name);
			element.setAttribute("class", "wav");
			Document myDocument = new Document(element);
			obj = cl.cast(obj);
			
			//Now you get the fields of the class   
			Field[] fields = obj.getClass().getDeclaredFields();
			Field[] fields_copy = fields;

			for (Field field : fields_copy)
			{
				
				// Skips fields whose names begin with this, such as the reference an inner class
				// keeps to its enclosing instance.
				if (!field.getName().startsWith("this"))
				{
					Element sub = new Element(field.getName());
					sub.setAttribute("type", field.getType().getSimpleName());
					
					try
					{
					  	Object field_var = field.get(obj);
						if (field_var != null)
						{
							if (!field_var.getClass().getSimpleName().equals("ArrayList"))// we don't want to write off ArrayList contents to XML
							{
								


								if((field_var.getClass()).isArray()){
									sub.setAttribute("is_array", "true");
									for (int j = 0; j < Array.getLength(field_var); j++){
									    
									    Element subsub = new Element("");
									    subsub.addContent(Array.get(field_var,j).toString());
									    sub.addContent(subsub);
									}
									
								}
								else{
									sub.addContent(field_var.toString());
								}
	
							}
							
						}
						else{
							sub.setAttribute("is_null", "true");
						}
					}
					catch (SecurityException e)
					{
						e.printStackTrace();
					}
					catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					}
					catch (IllegalAccessException e)
					{
						// inaccessible fields are written without content
					}

					
					element.addContent(sub);

				}
			}

			XMLUtils.StringOutputStream str_out = new XMLUtils.StringOutputStream();
			String ret = null;
			try {

				// Pretty format indented by four spaces; if writing fails the stack trace is
				// printed and null is returned.
				XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat().setIndent("    "));
				outputter.output(myDocument, str_out);
				ret = str_out.getString();
			} 
			catch (java.io.IOException e) { e.printStackTrace(); }

			return ret;
		}
		
		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getFilename() {
			return filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}

		public float getRating() {
			return rating;
		}

		public void setRating(float rating) {
			this.rating = rating;
		}

		public int getTimesPlayed() {
			return timesPlayed;
		}

		public void setTimesPlayed(int timesPlayed) {
			this.timesPlayed = timesPlayed;
		}

		public Date getLastPlayDate() {
			return lastPlayDate;
		}

		public void setLastPlayDate(Date lastPlayDate) {
			this.lastPlayDate = lastPlayDate;
		}

		public Time getLastPlayTime() {
			return lastPlayTime;
		}

		public void setLastPlayTime(Time lastPlayTime) {
			this.lastPlayTime = lastPlayTime;
		}

		


}

/*
 * Text that frames an XML sound database: the header declares UTF-8 and opens a Root element,
 * which the footer closes.
 */
package prg.research.sound;

public class SoundConstants {
	 public static final String XMLHeader =
		 "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
		 "<!-- Sound database for dragonBot -->\n"+
		 "<!-- sounduser, personal robots group, 2011 -->\n"+
		 "<!-- See http://emotion-research.net/projects/humaine/earl for Emotion XML Schema -->\n"+
	 	 "<Root>\n";
	 
	 public static final String XMLFooter = "</Root>\n";
}

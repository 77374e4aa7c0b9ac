/*
 * Stand-in for mcbmini.utils.XMLUtils of the MCBMini motor board library, which no package
 * registry serves: reading values from child elements of a config, and building a simulated
 * MCBMiniBoard from its config element.
 *
 * A board element holds <id> and, optionally, <Channels> with one element a channel: <channel> (A
 * or B); the travel <min_ticks>, <center_ticks> (where the simulated shaft starts), <max_ticks>;
 * <mixed_feedback>1</mixed_feedback> with <pot_min_ticks> and <pot_max_ticks> for a channel run on
 * its encoder with the pot read beside it, else <feedback> (POT, the default, or ENCODER); and the
 * optional parameters <p_gain>, <d_gain>, <i_gain>, <polarity>.
 */
package mcbmini.utils;

import java.util.List;

import mcbmini.MCBMiniBoard;
import mcbmini.MCBMiniConstants;
import mcbmini.MCBMiniConstants.Channel;
import mcbmini.MCBMiniConstants.Command;

import org.jdom.Element;

public class XMLUtils {

	/**
	 * The text of the child element, which must exist.
	 */
	public static String getRequired(Element e, String childName) {
		Element child = e.getChild(childName);
		if (child == null)
			throw new RuntimeException("XMLUtils-" + e + " missing child " + childName);
		return child.getValue();
	}

	/**
	 * The text of the child element, or null if there is none.
	 */
	public static String getOptional(Element e, String childName) {
		Element child = e.getChild(childName);
		return child == null ? null : child.getValue();
	}

	/**
	 * The enum constant named by the text of the child element, which must exist and name one.
	 */
	public static <T extends Enum> T getRequiredEnum(Element e, String childName, T[] enums) {
		String value = getRequired(e, childName).trim();
		for (T en : enums) {
			if (en.name().equals(value))
				return en;
		}
		String names = "";
		for (T en : enums) {
			names += (names.length() == 0 ? "" : ", ") + en.name();
		}
		throw new IllegalArgumentException("Error, value " + value + " matches none of enums:" + names);
	}

	/**
	 * A simulated board with the id and channels of the element.
	 */
	public static MCBMiniBoard parseMCBMiniBoard(Element boardElement) {
		MCBMiniBoard board = new MCBMiniBoard(Integer.parseInt(getRequired(boardElement, "id").trim()));
		Element channels = boardElement.getChild("Channels");
		if (channels == null)
			return board;
		for (Element ch : (List<Element>) channels.getChildren()) {
			Channel channel = getRequiredEnum(ch, "channel", Channel.values());
			boolean mixed = "1".equals(trimmed(getOptional(ch, "mixed_feedback")));
			int feedback = MCBMiniConstants.FEEDBACK_POT;
			if (mixed || "ENCODER".equalsIgnoreCase(trimmed(getOptional(ch, "feedback"))))
				feedback = MCBMiniConstants.FEEDBACK_ENCODER;
			board.configureChannel(channel, feedback, optionalInt(ch, "min_ticks"), optionalInt(ch, "center_ticks"),
					optionalInt(ch, "max_ticks"), mixed ? optionalInt(ch, "pot_min_ticks") : null, mixed ? optionalInt(ch, "pot_max_ticks") : null);
			setOptional(board, channel, Command.POS_P_GAIN, optionalInt(ch, "p_gain"));
			setOptional(board, channel, Command.POS_D_GAIN, optionalInt(ch, "d_gain"));
			setOptional(board, channel, Command.POS_I_GAIN, optionalInt(ch, "i_gain"));
			setOptional(board, channel, Command.POLARITY, optionalInt(ch, "polarity"));
		}
		return board;
	}

	private static void setOptional(MCBMiniBoard board, Channel channel, Command command, Integer value) {
		if (value != null)
			board.configureParameter(channel, command, value);
	}

	private static String trimmed(String s) {
		return s == null ? null : s.trim();
	}

	private static Integer optionalInt(Element e, String childName) {
		String s = trimmed(getOptional(e, childName));
		return s == null || s.length() == 0 ? null : Integer.valueOf(s);
	}
}

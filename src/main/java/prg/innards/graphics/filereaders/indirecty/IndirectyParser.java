package prg.innards.graphics.filereaders.indirecty;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.util.Parser;

/**
 * Reads the text form of an .iy animation and hands what it reads to a dispatcher. Values are
 * separated by commas and white space. The file holds the number of nodes, then each node, a
 * parent before its children:
 * 
 * <pre>
 * &lt;ROOT_NODE&gt; name,                 (or: name &lt;IS_CHILD_OF&gt; parent,  or: name &lt;IS_CHILD_OF_WITH_TRANSLATION&gt; parent,)
 * sampleCount,
 * time, q0, q1, q2, q3, [tx, ty, tz,]   (one line a sample)
 * </pre>
 * 
 * as AnimTools writes it. The keywords are also read without the brackets and the IS_, as
 * Animation.dataToString spells them. Translations come with the root and with
 * CHILD_OF_WITH_TRANSLATION nodes only. The rotation components are handed on in the order they
 * are written, as stored (the dispatcher turns them into the joint's rotation).
 */
public class IndirectyParser implements Parser
{
	protected static final String ROOT_NODE = "ROOT_NODE";
	protected static final String CHILD_OF = "CHILD_OF";
	protected static final String CHILD_OF_WITH_TRANSLATION = "CHILD_OF_WITH_TRANSLATION";

	protected String path;
	protected IndirectyDispatcher dispatcher;
	protected Reader in;
	protected int line;

	public IndirectyParser(String path, IndirectyDispatcher dispatcher)
	{
		this.path = path;
		this.dispatcher = dispatcher;
	}

	public void parse() throws ParseException
	{
		try
		{
			in = new BufferedReader(new FileReader(path));
		}
		catch (IOException ex)
		{
			throw new ParseException("cannot read <" + path + ">: " + ex);
		}
		line = 1;
		try
		{
			int nodeCount = readInt();
			dispatcher.handleNodeCount(nodeCount);
			for (int i = 0; i < nodeCount; i++)
			{
				parseNode();
			}
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException ex)
			{
			}
		}
	}

	protected void parseNode() throws ParseException
	{
		boolean hasTranslation;
		String first = readToken();
		if (keyword(first).equals(ROOT_NODE))
		{
			dispatcher.handleRootNode(readToken());
			hasTranslation = true;
		}
		else
		{
			String relation = keyword(readToken());
			String parent = readToken();
			if (relation.equals(CHILD_OF))
			{
				dispatcher.handleNodeAndParent(first, parent);
				hasTranslation = false;
			}
			else if (relation.equals(CHILD_OF_WITH_TRANSLATION))
			{
				dispatcher.handleNodeAndParentWithTranslation(first, parent);
				hasTranslation = true;
			}
			else
			{
				throw error("expected " + CHILD_OF + " or " + CHILD_OF_WITH_TRANSLATION + " after <" + first
						+ ">, found <" + relation + ">");
			}
		}

		int sampleCount = readInt();
		dispatcher.handleSampleCount(sampleCount);
		for (int i = 0; i < sampleCount; i++)
		{
			dispatcher.handleTimeIndex(readDouble());
			float w = readFloat();
			float x = readFloat();
			float y = readFloat();
			float z = readFloat();
			dispatcher.handleRotationData(new Quaternion(w, x, y, z));
			if (hasTranslation)
			{
				float tx = readFloat();
				float ty = readFloat();
				float tz = readFloat();
				dispatcher.handleTranslationData(new Vec3(tx, ty, tz));
			}
		}
	}

	/**
	 * @return the keyword a token spells, without brackets and IS_ (&lt;IS_CHILD_OF&gt; gives
	 *         CHILD_OF)
	 */
	protected static String keyword(String token)
	{
		if (token.startsWith("<") && token.endsWith(">")) token = token.substring(1, token.length() - 1);
		if (token.startsWith("IS_")) token = token.substring(3);
		return token;
	}

	/**
	 * @return the next value: the characters up to the next comma or white space
	 */
	protected String readToken() throws ParseException
	{
		try
		{
			int c = in.read();
			while (c == ',' || Character.isWhitespace(c))
			{
				if (c == '\n') line++;
				c = in.read();
			}
			if (c < 0) throw error("unexpected end of file");
			StringBuilder token = new StringBuilder();
			while (c >= 0 && c != ',' && !Character.isWhitespace(c))
			{
				token.append((char) c);
				c = in.read();
			}
			if (c == '\n') line++;
			return token.toString();
		}
		catch (IOException ex)
		{
			throw error("cannot read: " + ex);
		}
	}

	protected int readInt() throws ParseException
	{
		String token = readToken();
		try
		{
			return Integer.parseInt(token);
		}
		catch (NumberFormatException ex)
		{
			throw error("expected a whole number, found <" + token + ">");
		}
	}

	protected double readDouble() throws ParseException
	{
		String token = readToken();
		try
		{
			return Double.parseDouble(token);
		}
		catch (NumberFormatException ex)
		{
			throw error("expected a number, found <" + token + ">");
		}
	}

	protected float readFloat() throws ParseException
	{
		return (float) readDouble();
	}

	protected ParseException error(String message)
	{
		return new ParseException(path + ":" + line + ": " + message);
	}
}

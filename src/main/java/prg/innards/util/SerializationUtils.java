package prg.innards.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.nio.ByteBuffer;

import prg.innards.buffer.ByteBufferInputStream;
import prg.innards.buffer.ByteBufferOutputStream;

/** A set of helper methods for serializing and the related deserialization.
*/
public class SerializationUtils
	{
	/** Returns the result of calling readObject on the given buffer, or null on failure. As the
	* buffer may come from the network, it may hold only the project's classes, java.lang's and
	* java.util's, and arrays of them or of primitives.
	*/
	public static Serializable deserializeObject(ByteBuffer bb)
		{
		ByteBufferInputStream  bis = new ByteBufferInputStream (bb);

		ObjectInputStream ins = null;
		try
			{
			ins = new ObjectInputStream(bis)
				{
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
					{
					if (!desc.getName().replaceFirst("^\\[+L?", "").matches("(prg|zaltefen)\\..*|java\\.(lang|util)\\.[^.]*|[ZBCSIJFD]"))
						throw new InvalidClassException(desc.getName(), "not accepted from the network");
					return super.resolveClass(desc);
					}
				};
			Serializable srl = (Serializable)ins.readObject();
			ins.close();
			return srl;
			}
		catch (IOException e)
			{
			System.err.println("Deserialize failed");
			}
		catch (ClassNotFoundException e)
			{
			System.err.println("Deserialize failed");
			}
		return null;
		}

		/** Returns the result of calling readObject on the given buffer, or null on failure.
		 */
		public static Serializable deserializeObject(byte[] bb)
			{
			ByteArrayInputStream  bis = new ByteArrayInputStream (bb);

			ObjectInputStream ins = null;
			try
				{
				ins = new ObjectInputStream(bis);
				Serializable srl = (Serializable)ins.readObject();
				ins.close();
				return srl;
				}
			catch (IOException e)
				{
				System.err.println("Deserialize failed");
				}
			catch (ClassNotFoundException e)
				{
				System.err.println("Deserialize failed");
				}
			return null;
			}

	/** Returns a byte array that contains the given object after serializing it, or null on failure.
	*/
	public static byte[] serializeObject(Serializable obj)
		{
		byte[] buffer = null;
		try
			{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.close();
			buffer = baos.toByteArray();
			}
		catch (IOException e)
			{
			e.printStackTrace();
			}
		return buffer;
		}

	/** Instead of returning a buffer with the data in it, the serialized form of the given object is written into return_buffer.
	*/
	public static void serializeObject(Serializable obj, ByteBuffer return_buffer)
		{
		ByteBufferOutputStream baos = new ByteBufferOutputStream(return_buffer);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.flush();
			}
		catch (IOException e)
			{
            e.printStackTrace();
			}
		}
	}

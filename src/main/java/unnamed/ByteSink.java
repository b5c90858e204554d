package unnamed;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

import okio.Sink;

/**
 * A sink that can write strings and single bytes.
 */
public interface ByteSink extends Sink, WritableByteChannel {
	/**
	 * Appends the text value to this sink.
	 */
	public ByteSink writeUtf8(String data) throws IOException;
	
	/**
	 * Appends the given range of the text value to this sink.
	 */
	public ByteSink writeUtf8(String data, int beginIndex, int endIndex) throws IOException;
	
	/**
	 * Appends the byte to this sink.
	 */
	public ByteSink writeByte(int data) throws IOException;
}

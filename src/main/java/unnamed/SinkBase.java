package unnamed;

/**
 * Base type of {@link ByteSink ByteSink}.
 */
public interface SinkBase {
}

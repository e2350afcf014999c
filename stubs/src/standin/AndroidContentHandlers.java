package standin;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

/**
 * Stands in for Android's URLConnection.getContent(): Android has no image content handlers, so
 * an image body comes back as the connection's InputStream (RecommendApp reads its icons so). A
 * desktop JVM would give an AWT ImageProducer instead; this factory gives the stream.
 */
public class AndroidContentHandlers {

    public static synchronized void install() {
        try {
            URLConnection.setContentHandlerFactory(mimeType -> mimeType != null && mimeType.startsWith("image/")
                    ? new ContentHandler() {
                        @Override
                        public Object getContent(URLConnection connection) throws IOException {
                            return connection.getInputStream();
                        }
                    }
                    : null);
        } catch (Error e) {
            // already set in this JVM
        }
    }
}

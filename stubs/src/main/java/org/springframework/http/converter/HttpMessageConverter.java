package org.springframework.http.converter;

import java.io.IOException;
import java.util.List;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;

/**
 * Stand-in for Spring for Android's HttpMessageConverter as the app was built against it: a build
 * of that library whose interface also carried the nested ProcessingCallback, a progress callback
 * for file transfers. The served spring-android-rest-template 1.0.1 has the interface without it.
 * This file shadows the served interface (it comes first on the class path) with the same five
 * methods, so the served RestTemplate and converters keep working, and adds ProcessingCallback with
 * the members the app calls.
 */
public interface HttpMessageConverter<T> {

    boolean canRead(Class<?> clazz, MediaType mediaType);

    boolean canWrite(Class<?> clazz, MediaType mediaType);

    List<MediaType> getSupportedMediaTypes();

    T read(Class<? extends T> clazz, HttpInputMessage inputMessage)
            throws IOException, HttpMessageNotReadableException;

    void write(T t, MediaType contentType, HttpOutputMessage outputMessage)
            throws IOException, HttpMessageNotWritableException;

    /**
     * Progress of a transfer of total bytes. The six parameters given at creation are handed back
     * to onProcessing on each chunk; onProcessing returns false to stop the transfer.
     */
    abstract class ProcessingCallback {

        private final int total;
        private final Object[] params;

        public ProcessingCallback(int total, Object param1, Object param2, Object param3,
                Object param4, Object param5, Object param6) {
            this.total = total;
            this.params = new Object[] {param1, param2, param3, param4, param5, param6};
        }

        public int getTotal() {
            return total;
        }

        /** The parameter given at creation, counted from 1 to 6. */
        public Object getParam(int index) {
            return params[index - 1];
        }

        public abstract boolean onProcessing(int processed, int total, Object param1, Object param2,
                Object param3, Object param4, Object param5, Object param6);
    }
}

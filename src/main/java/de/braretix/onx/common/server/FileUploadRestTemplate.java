package de.braretix.onx.common.server;

import com.google.common.collect.ImmutableList;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.support.AllEncompassingFormHttpMessageConverter;
import org.springframework.http.converter.xml.SourceHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * {@link RestTemplate} which is configured for big file uploads
 * <p>
 * The most important config: big uploads are streamed instead of buffering the whole request body
 */
public class FileUploadRestTemplate extends RestTemplate {
    /**
     * Built once and shared by every instance. RestTemplate tries converters in list order and
     * uses the first that can handle the type, so byte arrays and strings are matched before
     * Jackson.
     */
    private static final ImmutableList<HttpMessageConverter<?>> CONVERTERS = converter();

    private static final int ONE_KB = 1024;

    /**
     * The product 1024 * 1024 = 1,048,576 is computed in int, then widened to long.
     */
    private static final long ONE_MB = ONE_KB * ONE_KB;

    /**
     * Constructor which configures the underlying request factory and the supported message converters
     */
    public FileUploadRestTemplate(long contentLengthInBytes) {
        super(CONVERTERS);

        this.setRequestFactory(requestFactory(contentLengthInBytes));
    }

    @Nonnull
    private SimpleClientHttpRequestFactory requestFactory(long contentLengthInBytes) {
        // The same value is used for both the connect and the read timeout.
        final int timeOut = timeout(contentLengthInBytes);

        final SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        // Bodies above 10 * ONE_MB (10,485,760 bytes) are streamed. A body of exactly that size is
        // still buffered in memory.
        if (contentLengthInBytes > 10 * ONE_MB) {
            // The body is sent in chunked streaming mode instead of being held in memory. The chunk
            // size below only applies in this mode.

            // be a little bit easy on the heap
            requestFactory.setChunkSize(4 * ONE_KB);
        }

        requestFactory.setReadTimeout(timeOut);

        requestFactory.setConnectTimeout(timeOut);
        return requestFactory;
    }

    private int timeout(long contentLengthInBytes) {
        // One millisecond per 10 bytes, at least 10 s and at most 1 h. For 1 MB: 1,048,576 / 10 =
        // 104,857 ms. For 50 MB: 5,242,880 ms, capped to 3,600,000. Zero or negative lengths give
        // 10,000 ms. The result never exceeds 3,600,000, so intValue() cannot overflow.
        return Long.valueOf(Math.max(TimeUnit.SECONDS.toMillis(10), Math.min(contentLengthInBytes / 10, TimeUnit.HOURS.toMillis(1)))).intValue();
    }

    @Nonnull
    private static ImmutableList<HttpMessageConverter<?>> converter() {
        final AllEncompassingFormHttpMessageConverter formHttpMessageConverter = new AllEncompassingFormHttpMessageConverter();
        formHttpMessageConverter.setCharset(StandardCharsets.UTF_8);
        formHttpMessageConverter.setMultipartCharset(StandardCharsets.UTF_8);

        return ImmutableList.<HttpMessageConverter<?>> builder()
                .add(new ByteArrayHttpMessageConverter())
                .add(new StringHttpMessageConverter(StandardCharsets.UTF_8))
                .add(new ResourceHttpMessageConverter())
                .add(new SourceHttpMessageConverter<>())
                .add(formHttpMessageConverter)
                .add(new MappingJackson2HttpMessageConverter())
                .build();
    }
}

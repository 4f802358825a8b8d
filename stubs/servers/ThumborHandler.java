// Stand-in for Thumbor, the image service that makes the program's thumbnails (just-thumbor.host,
// just-thumbor.port): its health check, as ThumborServiceImpl calls it, and the thumbnail URLs that
// de.braretix.onx.thumbor.util.ThumborURLBuilder builds, answered by fetching the image and
// resizing and cropping it with javax.imageio and java.awt.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Mounted at the root, as Thumbor is:
 * <ul>
 * <li>GET /healthcheck: "WORKING"</li>
 * <li>GET /[fit-in/]{width}x{height}/[smart/][filters:extract_cover()/]{image URL}: the image in
 * its own format. Without fit-in it is scaled to cover the size and cropped to it, around the
 * centre of its strongest edges with smart, else around its middle; with fit-in it is scaled
 * down to fit in the size. A size of 0 follows the image's aspect ratio. extract_cover takes
 * the first frame of an animation (the only one ImageIO reads).</li>
 * </ul>
 * The program names this machine "dockerhost" in image URLs, as a Thumbor container sees it; the
 * stand-in runs on the machine itself and fetches such images from localhost.
 */
final class ThumborHandler implements HttpHandler {

    private static final Pattern IMAGE = Pattern.compile(
        "/(fit-in/)?(\\d+)x(\\d+)/(smart/)?(filters:extract_cover\\(\\)/)?(https?://.+)");

    private final HttpClient _client = HttpClient.newHttpClient();

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            final String path = exchange.getRequestURI().getRawPath();
            final String query = exchange.getRequestURI().getRawQuery();
            final Matcher image = IMAGE.matcher(path);
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
            } else if ("/healthcheck".equals(path)) {
                send(exchange, 200, "text/plain", "WORKING".getBytes(StandardCharsets.UTF_8));
            } else if (image.matches()) {
                thumbnail(exchange, image.group(6).replaceFirst("^(https?://)dockerhost([:/])", "$1localhost$2")
                        + (query != null ? "?" + query : ""),
                    Integer.parseInt(image.group(2)), Integer.parseInt(image.group(3)), image.group(1) != null,
                    image.group(4) != null);
            } else {
                send(exchange, 404, "text/plain", ("no Thumbor URL: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void thumbnail(final HttpExchange exchange, final String source, final int width, final int height,
            final boolean fitIn, final boolean smart) throws IOException, InterruptedException {
        final HttpResponse<byte[]> original = _client.send(HttpRequest.newBuilder(URI.create(source)).build(),
            HttpResponse.BodyHandlers.ofByteArray());
        if (original.statusCode() != 200) {
            send(exchange, 400, "text/plain", ("source " + source + " answered " + original.statusCode())
                .getBytes(StandardCharsets.UTF_8));
            return;
        }
        final BufferedImage image;
        final String format;
        try (ImageInputStream in = ImageIO.createImageInputStream(new java.io.ByteArrayInputStream(original.body()))) {
            final Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                send(exchange, 400, "text/plain", ("not an image: " + source).getBytes(StandardCharsets.UTF_8));
                return;
            }
            final ImageReader reader = readers.next();
            reader.setInput(in);
            image = reader.read(0);
            format = reader.getFormatName().toLowerCase();
            reader.dispose();
        }
        final BufferedImage result = fitIn ? fit(image, width, height) : cover(image, width, height, smart);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(result, format, out)) {
            send(exchange, 500, "text/plain", ("cannot write " + format).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/" + (format.equals("jpeg") ? "jpeg" : format), out.toByteArray());
    }

    /** Scaled down, never up, to fit in width x height; 0 leaves that side free. */
    private static BufferedImage fit(final BufferedImage image, final int width, final int height) {
        final double scale = Math.min(1, Math.min(width > 0 ? (double) width / image.getWidth() : 1,
            height > 0 ? (double) height / image.getHeight() : 1));
        return scaled(image, Math.max(1, (int) Math.round(image.getWidth() * scale)),
            Math.max(1, (int) Math.round(image.getHeight() * scale)));
    }

    /** Scaled to cover width x height and cropped to it; 0 takes that side from the aspect ratio. */
    private static BufferedImage cover(final BufferedImage image, final int width, final int height, final boolean smart) {
        if (width == 0 && height == 0) {
            return image;
        }
        final int w = width > 0 ? width : Math.max(1, (int) Math.round((double) image.getWidth() * height / image.getHeight()));
        final int h = height > 0 ? height : Math.max(1, (int) Math.round((double) image.getHeight() * width / image.getWidth()));
        final double scale = Math.max((double) w / image.getWidth(), (double) h / image.getHeight());
        final BufferedImage big = scaled(image, Math.max(w, (int) Math.ceil(image.getWidth() * scale)),
            Math.max(h, (int) Math.ceil(image.getHeight() * scale)));
        final int[] focus = smart ? edgeCentre(big) : new int[] {big.getWidth() / 2, big.getHeight() / 2};
        final int x = Math.clamp(focus[0] - w / 2, 0, big.getWidth() - w);
        final int y = Math.clamp(focus[1] - h / 2, 0, big.getHeight() - h);
        return copy(big.getSubimage(x, y, w, h), w, h);
    }

    /** The centre of the image's edges, each pixel weighted by its brightness change to its neighbours. */
    private static int[] edgeCentre(final BufferedImage image) {
        double sum = 0;
        double sx = 0;
        double sy = 0;
        for (int y = 0; y + 1 < image.getHeight(); y++) {
            for (int x = 0; x + 1 < image.getWidth(); x++) {
                final int here = brightness(image.getRGB(x, y));
                final double edge = Math.abs(brightness(image.getRGB(x + 1, y)) - here)
                    + Math.abs(brightness(image.getRGB(x, y + 1)) - here);
                sum += edge;
                sx += edge * x;
                sy += edge * y;
            }
        }
        return sum == 0 ? new int[] {image.getWidth() / 2, image.getHeight() / 2}
            : new int[] {(int) Math.round(sx / sum), (int) Math.round(sy / sum)};
    }

    private static int brightness(final int rgb) {
        return ((rgb >> 16) & 0xff) * 299 / 1000 + ((rgb >> 8) & 0xff) * 587 / 1000 + (rgb & 0xff) * 114 / 1000;
    }

    private static BufferedImage scaled(final BufferedImage image, final int width, final int height) {
        return width == image.getWidth() && height == image.getHeight() ? image : copy(image, width, height);
    }

    /** Drawn into a new image of the size; with alpha only where the source has it (JPEG and BMP have none). */
    private static BufferedImage copy(final BufferedImage image, final int width, final int height) {
        final BufferedImage target = new BufferedImage(width, height,
            image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        final Graphics2D graphics = target.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        return target;
    }

    private static void send(final HttpExchange exchange, final int status, final String contentType, final byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}

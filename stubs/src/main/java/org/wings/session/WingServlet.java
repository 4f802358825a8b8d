// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): the servlet that serves the pages of an application made of its components.
package org.wings.session;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import org.wings.SComponent;
import org.wings.SFrame;
import org.wings.SResourceIcon;

/**
 * Serves one page per HTTP session. The init parameter {@value #MAIN_CLASS_PARAMETER} names the
 * application's main class: a public {@link SComponent} subclass with a public no-argument
 * constructor. On the first request of a session the servlet creates one instance of it (in the
 * request's thread) and puts it into the session's {@link SFrame}, the page.
 * <ul>
 * <li>GET on the servlet's root ("/"): renders the page, one HTML form.</li>
 * <li>POST there (the form): the form's values go to the components, then the clicked button's
 * event fires (see {@link SFrame#processRequest}); the answer redirects (303) to the page, which
 * the browser then gets anew.</li>
 * <li>GET with an "_event" parameter (a link): fires that event only, then redirects likewise.</li>
 * <li>GET "-/icon/&lt;classpath resource&gt;": the image of an {@link SResourceIcon}.</li>
 * </ul>
 * The requests of a session are handled one after the other.
 */
public class WingServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /** Init parameter: the fully qualified name of the application's main class. */
    public static final String MAIN_CLASS_PARAMETER = "wings.mainclass";

    private static final String ICON_PATH = "/-/icon/";

    private transient Constructor<? extends SComponent> _mainConstructor;

    @Override
    public void init() throws ServletException {
        String mainClassName = getInitParameter(MAIN_CLASS_PARAMETER);
        if (mainClassName == null || mainClassName.isBlank()) {
            throw new ServletException("init parameter " + MAIN_CLASS_PARAMETER + " is missing");
        }
        try {
            Class<?> mainClass = Class.forName(mainClassName.trim(), true, classLoader());
            if (!SComponent.class.isAssignableFrom(mainClass)) {
                throw new ServletException(mainClassName + " is no " + SComponent.class.getName());
            }
            _mainConstructor = mainClass.asSubclass(SComponent.class).getConstructor();
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            throw new ServletException("main class " + mainClassName + " not usable", e);
        }
    }

    private ClassLoader classLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : WingServlet.class.getClassLoader();
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String path = request.getPathInfo();
        String method = request.getMethod();
        if (path == null) {
            // relative addresses in the page need the trailing slash
            redirect(response, request.getRequestURI() + "/");
            return;
        }
        if (path.startsWith(ICON_PATH) && "GET".equals(method)) {
            serveIcon(path.substring(ICON_PATH.length()), response);
            return;
        }
        if (!"/".equals(path)) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        boolean post = "POST".equals(method);
        if (!post && !"GET".equals(method)) {
            response.setHeader("Allow", "GET, POST");
            response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return;
        }
        request.setCharacterEncoding(StandardCharsets.UTF_8.name());
        SFrame frame = frame(request.getSession(true));
        String page;
        synchronized (frame) {
            if (post || request.getParameter("_event") != null) {
                frame.processRequest(request.getParameterMap(), post);
                redirect(response, request.getRequestURI());
                return;
            }
            page = frame.renderPage();
        }
        response.setContentType("text/html;charset=UTF-8");
        response.setHeader("Cache-Control", "no-store");
        response.getWriter().write(page);
    }

    /** The session's page, made on its first request. */
    private SFrame frame(HttpSession session) throws ServletException {
        String key = WingServlet.class.getName() + ":" + getServletName();
        synchronized (this) {
            SFrame frame = (SFrame) session.getAttribute(key);
            if (frame == null) {
                frame = new SFrame(getServletName());
                frame.add(createMain());
                session.setAttribute(key, frame);
            }
            return frame;
        }
    }

    private SComponent createMain() throws ServletException {
        if (_mainConstructor == null) {
            throw new ServletException("servlet " + getServletName() + " is not initialized");
        }
        try {
            return _mainConstructor.newInstance();
        } catch (InvocationTargetException e) {
            throw new ServletException("creating " + _mainConstructor.getDeclaringClass().getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new ServletException("creating " + _mainConstructor.getDeclaringClass().getName() + " failed", e);
        }
    }

    private void serveIcon(String resourceName, HttpServletResponse response) throws IOException {
        if (!SResourceIcon.isRegistered(resourceName)) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        try (InputStream in = classLoader().getResourceAsStream(resourceName)) {
            if (in == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            String type = getServletContext().getMimeType(resourceName);
            response.setContentType(type != null ? type : "application/octet-stream");
            response.setHeader("Cache-Control", "max-age=86400");
            in.transferTo(response.getOutputStream());
        }
    }

    private static void redirect(HttpServletResponse response, String location) {
        response.setStatus(HttpServletResponse.SC_SEE_OTHER);
        response.setHeader("Location", location);
    }
}

package de.braretix.onx.configuration;

import de.braretix.mail.freemarker.FreemarkerEscapeDirective;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.presentation.server.ObsoleteLocaleCookieCleanupInterceptor;
import de.braretix.onx.mail.business.freemarker.TranslationDirective;

import jakarta.servlet.Filter;
import jakarta.servlet.http.HttpServlet;

import java.io.File;
import java.util.Map;

import org.apache.catalina.Lifecycle;
import org.apache.catalina.WebResourceRoot;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.servlet.filter.OrderedRequestContextFilter;
import org.springframework.boot.system.ApplicationHome;
import org.springframework.boot.tomcat.TomcatContextCustomizer;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletListenerRegistrationBean;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScans;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;
import org.springframework.context.annotation.Primary;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.CacheControl;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.context.request.RequestContextListener;
import org.springframework.web.multipart.support.MultipartFilter;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.mvc.WebContentInterceptor;
import org.springframework.web.servlet.view.freemarker.FreeMarkerConfigurer;
import org.springframework.web.servlet.view.freemarker.FreeMarkerViewResolver;
import org.wings.session.WingServlet;

/**
 * Configuration for the web application part.
 */
@Configuration
@ImportResource("classpath:etc/applicationContext-properties.xml")
@ComponentScans({
   // Only @Controller and @ControllerAdvice classes are picked up from de.braretix.onx. The
   // second scan uses the default filters for its packages.
   @ComponentScan(basePackages = {"de.braretix.onx"},
                  useDefaultFilters = false,
                  includeFilters = {@ComponentScan.Filter({Controller.class, ControllerAdvice.class})}),
   @ComponentScan(basePackages = {"de.braretix.api", "com.ellebex.toro.server.resource"})
})
@EnableWebMvc
public class ToroWebConfig implements WebMvcConfigurer {

   private final ObsoleteLocaleCookieCleanupInterceptor _obsoleteLocaleCookieCleanupInterceptor;

   public ToroWebConfig(final ObsoleteLocaleCookieCleanupInterceptor obsoleteLocaleCookieCleanupInterceptor) {
      _obsoleteLocaleCookieCleanupInterceptor = obsoleteLocaleCookieCleanupInterceptor;
   }

   @Override
   public void addInterceptors(final InterceptorRegistry registry) {
      // Registered without path patterns, so it runs for every handler request.
      registry.addInterceptor(_obsoleteLocaleCookieCleanupInterceptor);

      final WebContentInterceptor cachingInterceptor = new WebContentInterceptor();
      // REST responses are sent with "Cache-Control: no-store"; other paths are not affected.
      cachingInterceptor.setCacheControl(CacheControl.noStore());
      registry.addInterceptor(cachingInterceptor).addPathPatterns("/rest/**");
   }

   /**
    * The compiled GWT client (module com.ellebex.toro.Toro, written by the build into
    * META-INF/resources/toro), loaded by the host page of HtmlScaffoldServlet; the pages' icon, the default of
    * the setting "Settings/favIcon/url", under /www.
    */
   @Override
   public void addResourceHandlers(final ResourceHandlerRegistry registry) {
      registry.addResourceHandler("/toro/**").addResourceLocations("classpath:/META-INF/resources/toro/");
      registry.addResourceHandler("/www/**").addResourceLocations("classpath:/www/");
   }

   /**
    * The packaged jar keeps META-INF/resources (the GWT module, with the serialization policies that
    * GWT's RPC servlets read through the servlet context) at its root, which the servlet context does
    * not read; it gets them as a resource jar. Under spring-boot:run and in the tests the classes are
    * a folder, whose META-INF/resources the servlet context reads.
    */
   @Bean
   public TomcatContextCustomizer packagedJarResources() {
      final File jar = new ApplicationHome(ToroWebConfig.class).getSource();
      return context -> context.addLifecycleListener(event -> {
         if (jar != null && jar.isFile() && Lifecycle.CONFIGURE_START_EVENT.equals(event.getType())) {
            context.getResources().createWebResourceSet(WebResourceRoot.ResourceSetType.RESOURCE_JAR, "/",
                     jar.getAbsolutePath(), null, "/META-INF/resources");
         }
      });
   }

   @Bean
   public FreeMarkerConfigurer freemarkerConfig(I18nService i18nService) {
      FreeMarkerConfigurer freeMarkerConfigurer = new FreeMarkerConfigurer();
      freeMarkerConfigurer.setTemplateLoaderPath("classpath:/ftl/");
      freeMarkerConfigurer.setDefaultEncoding("UTF-8");
      // Templates call these directives by the names "trans" and "escape". Renaming a key breaks
      // every template using it.
      freeMarkerConfigurer.setFreemarkerVariables(Map.of("trans", new TranslationDirective(i18nService),
                                                         "escape", FreemarkerEscapeDirective.INSTANCE));
      return freeMarkerConfigurer;
   }

   @Bean
   public FreeMarkerViewResolver freeMarkerViewResolver() {
      FreeMarkerViewResolver freeMarkerViewResolver = new FreeMarkerViewResolver();
      // A view name "mail/x" resolves to classpath:/ftl/mail/x.ftl. Templates are cached after the
      // first load.
      freeMarkerViewResolver.setCache(true);
      freeMarkerViewResolver.setPrefix("");
      freeMarkerViewResolver.setSuffix(".ftl");
      freeMarkerViewResolver.setOrder(1);
      freeMarkerViewResolver.setContentType("text/html;charset=UTF-8");

      return freeMarkerViewResolver;
   }

   @Bean
   public FilterRegistrationBean<MultipartFilter> multipartFilter() {
      FilterRegistrationBean<MultipartFilter> multipartFilterFilterRegistration = new FilterRegistrationBean<>();
      // Lower order values run first. -101 places this after the session filter registered below
      // at Integer.MIN_VALUE + 49.
      multipartFilterFilterRegistration.setOrder(-101);
      MultipartFilter multipartFilter = new MultipartFilter();
      // Needs a MultipartResolver bean named exactly "multipartResolver".
      multipartFilter.setMultipartResolverBeanName("multipartResolver");
      multipartFilterFilterRegistration.setFilter(multipartFilter);

      // only the entity upload is handled by this filter
      multipartFilterFilterRegistration.addUrlPatterns("/upload/entity");

      return multipartFilterFilterRegistration;
   }

   @Bean
   @Order(Ordered.HIGHEST_PRECEDENCE + 49)
   @Primary
   public FilterRegistrationBean<Filter> filter(@Qualifier("justSessionRepositoryFilter") Filter sessionFilter) {
      FilterRegistrationBean<Filter> reg = new FilterRegistrationBean<>();
      reg.setFilter(sessionFilter);
      reg.setOrder(Ordered.HIGHEST_PRECEDENCE + 49);
      reg.addUrlPatterns("/config/*");
      return reg;
   }

   @Bean
   public ServletRegistrationBean<HttpServlet> superopertyServlet() {

      ServletRegistrationBean<HttpServlet> superopertyServlet = new ServletRegistrationBean<>();
      // set the servlet up as WingServlet
      WingServlet wingsServlet = new WingServlet();

      // Class names are given as strings, so a rename is not caught at compile time.
      superopertyServlet.addInitParameter("wings.mainclass", "com.ellebex.toro.admin.presentation.AdminServlet");
      superopertyServlet.addInitParameter("wings.lookandfeel.default", "org.wings.plaf.css.CSSLookAndFeel");
      superopertyServlet.setServlet(wingsServlet);
      superopertyServlet.addUrlMappings("/config/*");
      // Initialized at container start rather than on the first /config request.
      superopertyServlet.setLoadOnStartup(3);
      return superopertyServlet;
   }

   @Bean
   public ServletListenerRegistrationBean<RequestContextListener> requestContextListener() {
      // Binds each request to its handling thread so request-scoped lookups work outside Spring
      // MVC handlers, e.g. in the admin servlet.
      return new ServletListenerRegistrationBean<>(new RequestContextListener());
   }

   @Bean
   public OrderedRequestContextFilter requestContextFilter() {
      // Binds the response too (the listener binds the request only), for the GWT RPC services
      // outside Spring MVC that ask for it, e.g. the theme controller's resource URLs.
      return new OrderedRequestContextFilter();
   }
}

// Stand-in for the exception class that Spring Framework 5 had and Spring 6 removed: the Spring
// integration of iBatis 2 (org.mybatis:mybatis-2-spring, built against Spring 5) throws it when a
// statement map can't be read, so it must exist for SqlMapClientFactoryBean to load.
package org.springframework.core;

import java.io.IOException;

public class NestedIOException extends IOException {

    private static final long serialVersionUID = 1L;

    public NestedIOException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

package de.braretix.onx.chat.model;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.springframework.core.io.Resource;

/**
 * A resource with headers.
 */
public interface ResourceWithHeaders extends Resource {

	/**
	 * Gets the headers of the resource.
	 * 
	 * @return the headers
	 */
	@Nonnull
	Map<String, List<String>> getHeaders();
}

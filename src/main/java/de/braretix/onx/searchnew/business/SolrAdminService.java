package de.braretix.onx.searchnew.business;

import com.ellebex.toro.common.shared.model.ServiceException;

import javax.annotation.Nonnull;

import org.apache.solr.common.util.ContentStream;

/**
 * Administration of the search index server.
 */
public interface SolrAdminService {

	/**
	 * Uploads the given content as the configuration file of that name to the search index server.
	 */
	void saveConfigFileToSolr(@Nonnull String solrConfigFilename, @Nonnull ContentStream contentStream) throws ServiceException;
}

/*
 * Uploads a named configuration file to Solr through the write client. It posts the stream to the
 * "/admin/fileupload" handler and treats any response whose status is not "success" as a failure.
 * Each failure reaches the caller as a ServiceException.
 */
package de.braretix.onx.searchnew.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.searchnew.business.SolrAdminService;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.request.ContentStreamUpdateRequest;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.util.ContentStream;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("solrAdminService")
public class SolrAdminServiceImpl implements SolrAdminService {
	private final SolrClient _writeSolrServer;

	@Autowired
	public SolrAdminServiceImpl(@Nonnull @Qualifier("writeSolrServer") SolrClient writeSolrServer) {
		this._writeSolrServer = writeSolrServer;
	}

	@Override
	public void saveConfigFileToSolr(String solrConfigFilename, ContentStream contentStream) throws ServiceException {
		// send the config file to solr's file upload handler
		final ContentStreamUpdateRequest request = new ContentStreamUpdateRequest("/admin/fileupload");
		request.setParam("file", solrConfigFilename);
		request.addContentStream(contentStream);
		try {
			final UpdateResponse response = request.process(_writeSolrServer);
			// A missing status or any value other than exactly "success" counts as failure. This
			// check is needed because a handler can respond normally without having saved the
			// file.
			if (!"success".equals(response.getResponse().get("status"))) {
				throw new ServiceException("Saving config file to solr failed!");
			}
		} catch (SolrServerException e) {
			// Solr, IO and Solr runtime errors are all wrapped with their cause kept, so callers
			// only have to handle ServiceException.
			throw new ServiceException(e);
		} catch (IOException e) {
			throw new ServiceException(e);
		} catch (SolrException e) {
			throw new ServiceException(e);
		}
	}
}

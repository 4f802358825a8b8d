/*
 * Wraps a list of job teasers with a separate count, annotated as the JAXB root element for XML
 * binding.
 */
package de.braretix.jobs.api.model;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Result wrapper for a list of {@link JobTeaserModel}
 */
@XmlRootElement
public class JobsResult {

	private List<JobTeaserModel> _jobOffer;

	/**
	 * Set apart from the list, and nothing here ties it to the list's size.
	 */
	private Long _maxCount;

	public List<JobTeaserModel> getJobOffer() {
		return _jobOffer;
	}

	public void setJobOffer(List<JobTeaserModel> jobOfferList) {
		this._jobOffer = jobOfferList;
	}

	public Long getMaxCount() {
		return _maxCount;
	}

	public void setMaxCount(Long maxCount) {
		_maxCount = maxCount;
	}

}

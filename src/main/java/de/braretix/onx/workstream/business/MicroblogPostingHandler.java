/*
 * Workstream message handler typed to microblog postings, with no added members.
 */
package de.braretix.onx.workstream.business;

import de.braretix.onx.workstream.shared.model.messages.MicroblogPosting;

public interface MicroblogPostingHandler extends WorkstreamMessageHandler<MicroblogPosting> {
}

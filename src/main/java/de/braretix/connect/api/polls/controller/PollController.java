/*
 * Records the calling user's vote on a poll. The poll's parent item is looked up first, and the
 * read permission is checked on that parent. Only after the check is the vote stored, with the
 * submitted answers.
 */
package de.braretix.connect.api.polls.controller;

import de.braretix.connect.api.polls.model.VoteModel;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.polls.PollService;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping("${api.root}/v1/polls")
public class PollController {

    private final PollService _pollService;

    @Autowired
    public PollController(final PollService pollService) {
        _pollService = pollService;
    }

    @PostMapping("/votes")
    public void postVotes(@RequestBody final VoteModel voteModel,
                          @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {

        final ItemId pollParent = _pollService.getPollParent(voteModel.getPollId());
        // The check targets the parent item, not the poll, so read access to the parent is what
        // allows voting.
        authContext.check(pollParent, StaticAction.WORKSTREAM_READ);

        // The voter id comes from the auth context, never from the request body.
        _pollService.vote(authContext
                                   .getUserId()
                                   .toItemId(), voteModel.getPollId(), voteModel.getCheckedAnswers());
    }
}

/*
 * REST endpoints under the like path read and change an item's like status for the authorized
 * caller. Single-item reads go through getLikeInternal, which asks LikeService's batch lookup for
 * a one-element set and converts the result with the like converter. setLike writes first and then
 * calls that same read, so GET and PUT return the same shape and raise the same not-found error.
 * getLikers pages through likers via LikeService and maps each one to a Person. The three injected
 * Spring beans are the only fields, and no request data is kept between calls.
 */
package de.braretix.connect.api.like.controller;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.connect.common.exception.NoSuchElementApiException;
import de.braretix.api.connect.common.exception.RequestParameterMissingException;
import de.braretix.connect.api.like.converter.LikeConverterFactory;
import de.braretix.connect.api.like.model.Like;
import de.braretix.api.connect.person.converter.PersonConverterFactory;
import de.braretix.api.connect.person.model.Person;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.ListAndCountAndIndex;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The path prefix comes from the api.root property, so every endpoint lives below that root plus
 * /v1/like.
 */
@Controller
@RequestMapping("${api.root}/v1/like")
@Api(tags = "Like")
@ParametersAreNonnullByDefault
public class LikeController {

    /**
     * Supplies like lookups, like writes and liker pages, and each endpoint passes it the caller's
     * authorization context.
     */
    @Autowired
    private LikeService _likeService;
    /**
     * Turns a service LikeStatus into the API Like that getLike and setLike return.
     */
    @Autowired
    private LikeConverterFactory _converterFactory;
    /**
     * Turns each PersonTeaserModel in a liker page into an API Person.
     */
    @Autowired
    private PersonConverterFactory _personConverterFactory;

    @Nonnull
    @ResponseBody
    @RequestMapping(value = "/{itemId}", method = RequestMethod.GET)
    @ApiOperation(value = "Returns information about the like status of a single item.", authorizations = @Authorization(value = "oauth2"))
    public Like getLike(@PathVariable("itemId") ItemId itemId,
            @AuthorizedContext SearchAuthorizationCheckContext authContext) {
        // Delegating keeps GET and PUT on one lookup path with one not-found rule.
        return getLikeInternal(itemId, authContext);
    }

    /**
     * The query parameter "count" binds to limit; without parameters the service receives offset 0
     * and limit 1000.
     */
    @Nonnull
    @ResponseBody
    @RequestMapping(value = "/{itemId}/likers", method = RequestMethod.GET)
    @ApiOperation(value = "Returns all likers of the given item.", authorizations = @Authorization(value = "oauth2"))
    public List<Person> getLikers(@PathVariable("itemId") ItemId itemId,
            @RequestParam(value = "offset", required = false, defaultValue = "0") int offset,
            @RequestParam(value = "count", required = false, defaultValue = "1000") int limit,
            @AuthorizedContext SearchAuthorizationCheckContext authContext) {
        // Offset and limit reach the service unchanged, with no range check here; for example
        // ?offset=20&count=10 passes offset 20 and limit 10.
        ListAndCountAndIndex<PersonTeaserModel> allLikers = _likeService.getAllLikers(itemId, offset, limit, authContext);
        // Each liker is converted to an API Person, and the immutable list keeps the order in
        // which the service returned them.
        return allLikers.stream()
            .map(_personConverterFactory.converter())
            .collect(ImmutableList.toImmutableList());
    }

    /**
     * Looks up a single item through the batch getLikes call; an item with no entry in the
     * returned map is reported as NoSuchElementApiException.
     */
    @Nonnull
    private Like getLikeInternal(ItemId itemId, SearchAuthorizationCheckContext authContext) {
        // The service only has a batch form, so a one-element set is passed and the map is then
        // searched for this id alone.
        Map<ItemId, LikeStatus> likes = _likeService.getLikes(ImmutableSet.of(itemId), authContext);
        LikeStatus likeStatus = likes.get(itemId);
        if (likeStatus == null) {
            throw new NoSuchElementApiException();
        }
        return _converterFactory.converter().apply(likeStatus);
    }

    /**
     * The body is a bare JSON boolean; it is optional at binding level, so an absent body reaches
     * the explicit check below instead of failing in Spring.
     */
    @Nonnull
    @ResponseBody
    @RequestMapping(value = "/{itemId}", method = RequestMethod.PUT)
    @ApiOperation(value = "Sets the like value of the given item and returns " +
        "the new like information.", authorizations = @Authorization(value = "oauth2"))
    public Like setLike(@PathVariable("itemId") ItemId itemId,
            @Nullable @RequestBody(required = false) Boolean like,
            @AuthorizedContext SearchAuthorizationCheckContext authContext) {
        // Null covers both an absent body and one that binds to null, and in either case nothing
        // is written.
        if (like == null) {
            throw new RequestParameterMissingException("Missing parameter 'like'");
        }
        // The write runs before the read, so if it throws, the exception propagates and no
        // response is built.
        _likeService.setLikeAndSubscription(itemId, like, authContext);
        // The response is re-read from the service rather than built from the input, so it shows
        // the stored state; this read can itself throw NoSuchElementApiException.
        return getLikeInternal(itemId, authContext);
    }

}

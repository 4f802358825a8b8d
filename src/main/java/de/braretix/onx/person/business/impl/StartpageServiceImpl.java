/*
 * Builds a user's start page by reading the configured components for each position and turning
 * each configuration into a ready component. The configuration multimap from ProfileConfigService
 * is transformed value by value through ComponentVistor. ComponentVistor dispatches on the
 * configuration's type through accept. Each branch either creates a fixed component or asks the
 * teaser or top-news service, always passing the caller's authorization context. The result is
 * copied into an immutable multimap, so positions and the order of components per position stay as
 * configured.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimaps;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.configfile.ProfileConfigService;
import de.braretix.onx.container.business.StartpageTeaserService;
import de.braretix.onx.container.business.StartpageTopNewsService;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.person.business.StartpageService;
import de.braretix.onx.person.shared.model.BirthdaysStartpageComponent;
import de.braretix.onx.person.shared.model.startpage.EntityTeaserStartpageComponentConf;
import de.braretix.onx.person.shared.model.startpage.StartpageComponent;
import de.braretix.onx.person.shared.model.startpage.StartpageComponentConf;
import de.braretix.onx.person.shared.model.startpage.StartpageModel;
import de.braretix.onx.person.shared.model.startpage.StaticStartpageComponentConf;
import de.braretix.onx.workstream.shared.model.WorkstreamStartpageComponent;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class StartpageServiceImpl
    implements StartpageService
{

    /**
     * Source of the start page layout: a multimap from position to an ordered list of component
     * configurations.
     */
    private final ProfileConfigService _profileConfigService;

    /**
     * Loads teaser content for entity teaser configurations on behalf of the requesting user.
     */
    private final StartpageTeaserService _startpageTeaserService;

    private final StartpageTopNewsService _startpageTopNewsService;

    @Autowired
    public StartpageServiceImpl(
        final ProfileConfigService profileConfigService,
        final StartpageTeaserService startpageTeaserService,
        final StartpageTopNewsService startpageTopNewsService)
    {
        _profileConfigService = profileConfigService;
        _startpageTeaserService = startpageTeaserService;
        _startpageTopNewsService = startpageTopNewsService;
    }

    @Override
    public StartpageModel startpageForPerson(
        final AuthorizationCheckContextWithUserId authCtx)
    {
        // Read on every call, so the page always reflects the current configuration.
        final ImmutableListMultimap<ComponentPosition, StartpageComponentConf> config =
            _profileConfigService.getStartpageComponentConf();
        // transformValues returns a lazy view that reapplies the visitor on each read, so copyOf
        // materialises it once and runs each service lookup here. A visit that returned null would
        // make copyOf throw, because Guava immutable multimaps reject null values.
        return new StartpageModel(
            ImmutableListMultimap.copyOf(Multimaps.transformValues(config,
                new ComponentVistor(authCtx))));
    }

    /**
     * Serves both as the Guava Function for transformValues and as the configuration visitor:
     * apply hands each configuration back through accept, which calls the matching visit method.
     * One instance is built per request and holds that request's context.
     */
    @ParametersAreNonnullByDefault
    private class ComponentVistor
        implements StartpageComponentConf.Visitor<StartpageComponent>,
        Function<StartpageComponentConf, StartpageComponent>
    {

        /**
         * Authorization context of the requesting user, passed to every service that loads
         * content.
         */
        private final AuthorizationCheckContextWithUserId _authCtx;

        public ComponentVistor(
            final AuthorizationCheckContextWithUserId authCtx)
        {
            _authCtx = authCtx;
        }

        @Override
        public StartpageComponent visitWorkstream(
            final StaticStartpageComponentConf staticStartpageComponentConf)
        {
            // Workstream components take nothing from their configuration, so a fresh empty
            // instance is returned and the argument is ignored.
            return new WorkstreamStartpageComponent();
        }

        @Override
        public StartpageComponent visit(
            final EntityTeaserStartpageComponentConf entityTeaserStartpageComponentConf)
        {
            // Teaser content depends both on the configured entity teaser and on what the user is
            // authorised to see.
            return _startpageTeaserService.getTeaserForStartpage(
                entityTeaserStartpageComponentConf, _authCtx);
        }

        @Override
        public StartpageComponent visitBirthdays(
            final StaticStartpageComponentConf staticStartpageComponentConf)
        {
            // Like the workstream branch, this ignores the configuration and returns a fresh empty
            // component.
            return new BirthdaysStartpageComponent();
        }

        @Override
        public StartpageComponent visitTopNews(
            final StaticStartpageComponentConf staticStartpageComponentConf)
        {
            // Top news depends only on the user's context, not on the static configuration.
            return _startpageTopNewsService.getTopNewsForStartpage(_authCtx);
        }

        @Override
        public StartpageComponent apply(
            @Nullable final StartpageComponentConf input)
        {
            // A null input yields null without dispatch; values read from an ImmutableListMultimap
            // are never null, so startpageForPerson never reaches that branch.
            return (input != null) ? input.accept(this) : null;
        }
    }

}

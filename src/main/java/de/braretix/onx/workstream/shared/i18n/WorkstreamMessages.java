/*
 * Declares the parameterized workstream texts; each default pattern fills {0}, {1} and {2} with
 * the method's arguments in order. Singular and plural forms are separate methods, so the caller
 * picks one by count.
 */
package de.braretix.onx.workstream.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@Properties.KeyPrefix("Workstream/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("WorkstreamMessages")
@ParametersAreNonnullByDefault
public interface WorkstreamMessages extends DynamicPropertyMessages {

    @Properties.DefaultValue("{0} Workstream")
    @Nonnull
    String workstreamNameEntity(String entityName);

    @Properties.DefaultValue("Maximum number of {0} characters exceeded")
    @Nonnull
    String charLimitExceeded(int maxLength);

    @Properties.DefaultValue("These users may edit microblog messages")
    @Nonnull
    String moduleConfigurationMay();

    @Properties.DefaultValue("Comment")
    @Nonnull
    String commentNoCount();

    /**
     * With number 3, author "A" and title "Hello" the default yields "3 new comment(s) on
     * microblog posting: A Hello".
     */
    @Properties.DefaultValue("{0} new comment(s) on microblog posting: {1} {2}")
    @Nonnull
    String newCommentsOnMicroblogPosting(int number, String author, String title);

    /**
     * oneNewMessage takes the count just like xNewMessages, so both receive the same argument and
     * differ only in their pattern.
     */
    @Properties.DefaultValue("{0} new message")
    @Nonnull
    String oneNewMessage(int count);

    @Properties.DefaultValue("{0} new messages")
    @Nonnull
    String xNewMessages(int count);

    @Properties.DefaultValue("Pinned by {0}")
    @Nonnull
    String pinnedBy(String author);

    /**
     * oneComment has no parameter, unlike xComments, so the text for a single comment needs no
     * count.
     */
    @Properties.DefaultValue("1 Comment")
    @Nonnull
    String oneComment();

    @Properties.DefaultValue("{0} Comments")
    @Nonnull
    String xComments(int number);
}

/*
 * Mail model summarizing an import run. It holds start and end dates as preformatted strings, the
 * duration, per-record counts and overall import counts.
 */
package de.braretix.onx.mail.business.model;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;

@MailTemplatePath("importresultmail/importresult.ftl")
public interface ImportResultMailModel extends DefaultMetroMailModel {

    @Nonnull
    String getStartDate();


    @Nonnull
    String getEndDate();

    long getDuration();

    int getProcessed();

    int getInserted();

    int getUpdated();

    int getSkipped();

    int getFailed();

    @Nonnull
    Map<String, Collection<String>> getErrors();

    int getFailedImports();
    int getSuccessfulImports();
}

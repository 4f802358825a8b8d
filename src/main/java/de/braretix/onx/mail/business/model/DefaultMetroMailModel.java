package de.braretix.onx.mail.business.model;

/**
 * A mail in the common layout: subject and receiver, plus the header, footer and theme shared by
 * all such mails.
 */
public interface DefaultMetroMailModel
        extends
            DefaultMailModel,
            HeaderMailModel.HasHeaderMailModel,
            FooterMailModel.HasFooterMailModel,
            ThemeMailModel.HasThemeMailModel {
}

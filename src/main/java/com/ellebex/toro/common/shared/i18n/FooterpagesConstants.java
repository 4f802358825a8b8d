/*
 * Declares a fixed set of site information texts (terms, imprint, about, help, blog, data
 * protection and a team list) as parameterless String methods. Each method carries its fallback
 * value in a DefaultValue annotation, and the type-level annotations give the whole set one key
 * prefix and one dictionary name. Every short plain-text label method is followed by one or more
 * methods whose defaults are HTML fragments, mostly in German. The two long legal texts are split
 * into numbered parts that read as one document only in ascending order, because headings and
 * section numbers run across part boundaries. Nothing here holds state beyond these defaults.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

/**
 * These two values sit on the interface rather than on single methods, so every method below
 * shares the same prefix and dictionary name. A method moved into another interface would no
 * longer fall under them.
 */
@KeyPrefix("Footerpages/Constants/")
@DynamicI18nDictionaryName("FooterpagesConstants")
public interface FooterpagesConstants extends DynamicPropertyConstants {

    /**
     * The label default is a single English word, while its body, agbTextPart1 through
     * agbTextPart7, defaults to German HTML. Java requires annotation values to be compile-time
     * constants. That is why every default in this interface is a literal or a + concatenation of
     * literals, never a method call or a variable.
     */
    @DefaultValue("Terms")
    String agb();

    /**
     * This is the only label whose default is the empty string; agb, impressum, uebertoro, hilfe,
     * presse and datenschutz all default to a non-empty word. Its body method,
     * articlesOfAssociationText, still has non-empty content.
     */
    @DefaultValue("")
    String articlesOfAssociation();

    /**
     * The default is one HTML fragment: an h1 heading followed by nine p elements, each holding an
     * h2 with a name and then a role as plain text. The + chain is folded into a single constant,
     * so adding an entry means appending one more literal of the same p/h2 shape. Splitting or
     * merging literals does not change the value. Because the value is read as HTML, an ampersand
     * or angle bracket in added text is taken as a markup character.
     */
    @DefaultValue("<h1>Team</h1>"
            + "<p><h2>Anton Beispiel</h2>Stifter und Vorstand</p>"
            + "<p><h2>Dr. Bernd Muster, CFA</h2>Geschäftsführender Vorstand</p>"
            + "<p><h2>Clara Probe</h2>Stellvertretender Geschäftsführer</p>"
            + "<p><h2>David Exempel</h2>Entwicklung & Technologie</p>"
            + "<p><h2>Dr. Emil Vorlage</h2>Berater Bildung und Innovation</p>"
            + "<p><h2>Frieda Beispiel</h2>Kommunikation</p>"
            + "<p><h2>Gustav Platzhalter</h2>Community Administrator</p>"
            + "<p><h2>Hanna Entwurf</h2>Plattformoptimierung</p>"
            + "<p><h2>Ida Skizze</h2>Grafik & Design</p>")
    String articlesOfAssociationText();

    /**
     * The default label is the English word Contact. Its body is impressumText.
     */
    @DefaultValue("Contact")
    String impressum();

    /**
     * The HTML has an h1 title, then three h2-labelled blocks (address, contact, board), a
     * paragraph naming the seat, and a closing paragraph that makes members' own content the
     * responsibility of its authors. The literals are joined with no separator, so the spaces
     * between words must sit at the end or start of a literal. For example, the literal ending in
     * "in Gruppen, " supplies the space before "Netzwerken". Dropping such a trailing space fuses
     * two words in the result.
     */
    @DefaultValue("<h1>Impressum</h1>"
            + " <h2>Adresse:</h2>"
            + " <p>OpenNetworX Stiftung <br > Beispielweg 1 <br > 12345 Musterstadt </p>"
            + " <h2>Kontakt:</h2>"
            + " <p>E-Mail: <a href=\"mailto:contact[at]foundation.example\">contact[at]foundation.example</a><br >Telefon: +49-(0)40-00000000</p>"
            + " <h2>Vorstand:</h2>"
            + " <p>Anton Beispiel<br >Dr. Bernd Muster, CFA<br ></p>"
            + " <p>Sitz der Stiftung: Hamburg</p>"
            + " <p>Die OpenNetworX Stiftung hat keinen Einfluss darauf, "
            + "welche Inhalte Mitglieder auf ihren persönlichen Seiten, in Gruppen, "
            + "Netzwerken oder Foren einstellen. Für diese Inhalte ist der "
            + "jeweilige Verfasser verantwortlich.</p>")
    String impressumText();

    /**
     * The default label is About. Its body is uebertoroText, followed by uebertoroTextPart2 and
     * uebertoroTextPart3.
     */
    @DefaultValue("About")
    String uebertoro();

    /**
     * The structure is an h1, three plain paragraphs, a paragraph that wraps a four-item ul, and a
     * last paragraph with a relative download link. The href value is written with
     * backslash-escaped double quotes because it sits inside a Java string literal. The
     * typographic quotation marks and en dashes in the text are non-ASCII, so this source must be
     * compiled with the encoding it was saved in, or those characters come out altered.
     */
    @DefaultValue("<h1>Über</h1><p>Die "
            + "gemeinnützige OpenNetworX-Stiftung mit Sitz in Hamburg wurde im Oktober 2008 gegründet und "
            + "betreibt die OpenNetworX Internetplattform.</p><p>Ziel "
            + "von OpenNetworX ist es, Bildungsinstitutionen und gemeinnützigen "
            + "Organisationen kostenlosen Zugang zu einem der modernsten Kommunikationsmittel "
            + "zu geben: dem internetbasiertem sozialen Netzwerk. Unsere Netzwerke erleichtern es Schulen, "
            + "Universitäten und Vereinen, ihre Schüler, Studenten und Mitglieder u.a. miteinander "
            + "zu verbinden und mit diesen zu kommunizieren – und tragen somit ganz erheblich "
            + "zur Erfüllung ihrer Bildungsaufträge bzw. Stärkung ihrer gemeinnützigen Aktivitäten bei.</p>"
            + "<p>Die OpenNetworX-Plattform ermöglicht die "
            + "Gründung und Administration von sozialen Netzwerken, die nicht nur technologisch "
            + "hochwertig, sondern auch vollständig werbefrei und kostenlos sind. Die "
            + "OpenNetworX Stiftung finanziert sich wie Wikipedia durch Spenden, so dass sie allen Beteiligten den Schutz "
            + "ihrer Daten garantieren kann. Darüber hinaus unterstützt die "
            + "OpenNetworX Stiftung Bildungsinstitutionen und gemeinnützige Organisationen auch kostenlos bei der Einrichtung, "
            + "Konfiguration, und Design der Netzwerke. Sehr gerne "
            + "arbeiten wir auch in Kooperationen – wie z.B. mit der Universität Madgeburg – "
            + "um gemeinsam Projekte zu realisieren oder die Plattform "
            + "zu verbessern.</p><p>Hier einige Beispiele, "
            + "wie OpenNetworX-Netzwerke eingesetzt werden können:"
            + "<ul>"
            + "<li><strong>Bildungsnetzwerke:</strong> Bildungsinstitutionen können Netzwerke errichten, um Bildungs-, Wissens- und "
            + "Kommunikationsräume für Studenten und Dozenten bzw. Lehrer und Schüler im Sinne einer "
            + "„digitalen Lern- und Schul- bzw. Universitätskultur“ zu erschließen.</li>"
            + "<li><strong>Alumni-Netzwerke:</strong> Universitäten und Schulen können in Alumni-Netzwerken ihre Ehemaligen verbinden "
            + "und Alumni-Arbeit betreiben, um so die Berufsbildung zu fördern. Zur Optimierung der Berufsbildung können Bildungsinstitute je ein Netzwerk für "
            + "ihre aktiven und ihre ehemaligen Studenten/Schüler einrichten, damit ein durchlässiges System "
            + "entsteht und beide Gruppen in Kontakt treten können.</li>"
            + "<li><strong>Netzwerke für Vereine und andere gemeinnützige Organisationen:</strong> Vereine und andere "
            + "gemeinnützige Organisationen können Netzwerke zur Stärkung ihrer gemeinnützigen "
            + "Aktivitäten errichten: entweder als geschlossene Netzwerke zur internen Kommunikation („Intranet“), oder als "
            + "offene Netzwerke u.a. zur externen Darstellung und Werbung neuer Mitglieder.</li>"
            + "<li><strong>Medienbildung für Schüler:</strong> Wir planen geschlossene Netzwerke "
            + "für Schulen einzurichten, in denen Schüler – unterstützt durch ein entsprechendes medienpädagogisches Programm – gefahrlos erste Erfahrungen im „Web2.0“ sammeln können.</li>"
            + "</ul>"
            + "</p> "
            + "<p>Die Satzung der OpenNetworX Stiftung können Sie "
            + "<a href=\"../www/stiftungssatzung.pdf\""
            + "><strong>hier</strong></a> herunterladen.</p>")
    String uebertoroText();

    /**
     * The default is the empty string, so with defaults in place the whole about text lies in
     * uebertoroText. Appending this part after it adds nothing.
     */
    @DefaultValue("")
    String uebertoroTextPart2();

    /**
     * This is the third about part, also empty by default, and numbered after uebertoroTextPart2.
     */
    @DefaultValue("")
    String uebertoroTextPart3();

    /**
     * The default label is Help. Its body is hilfeText.
     */
    @DefaultValue("Help")
    String hilfe();

    /**
     * The HTML is an h1 and one paragraph whose single anchor carries both an href and a title
     * attribute, each quoted with escaped double quotes. The page holds no help content of its
     * own; it only points outward through that anchor.
     */
    @DefaultValue("<h1>Hilfe zu OpenNetworX</h1>"
            + " <p>Bitte klick <a href=\"http://wiki.network.example/w/index.php?title=OpenNetworX_FAQ&setlang=de\" title=\"OpenNetworX-Hilfe\">hier</a>,"
            + " um zur OpenNetworX-Hilfe zu gelangen.</p>")
    String hilfeText();

    /**
     * The default label is Blog. Its body is presseText.
     */
    @DefaultValue("Blog")
    String presse();

    /**
     * The shape matches hilfeText: an h1, then one paragraph with a single titled anchor to an
     * external address. The two differ only in the heading, the link target and title, and the
     * words naming the destination.
     */
    @DefaultValue("<h1>Blog:</h1>"
            + " <p>Bitte klick <a href=\"http://blog.network.example\" title=\"OpenNetworX-Blog\">hier</a>,"
            + " um zum OpenNetworX-Blog zu gelangen.</p>")
    String presseText();

    /**
     * The default label is Data Protection. Unlike the other labels, it has no single Text method;
     * its body is split into datenschutzTextPart1 to datenschutzTextPart4.
     */
    @DefaultValue("Data Protection")
    String datenschutz();

    /**
     * This is the first of four parts. It opens with an h2 notice and its paragraph, three br
     * tags, the h1 of the data protection text, an intro paragraph, and sections 1 and 1.1, with
     * the ten mandatory registration fields listed in a ul. The notice heading and paragraph are
     * the same text that opens agbTextPart1, so editing one leaves the other unchanged. This is
     * the only part of the series with an h1, so the later parts rely on being shown after it.
     */
    @DefaultValue("<h2>Zur Information:</h2>"
            + " <p>Derzeit überarbeiten wir gemeinsam mit unseren Nutzern die AGB "
            + "und Datenschutzbestimmungen. Die Nutzer sollen in Zukunft das Recht "
            + "bekommen, unter anderem über AGB-Änderungen und -Ausgestaltung "
            + "zu entscheiden. Die optimale Strukturierung solcher Nutzerrechte wird "
            + "derzeit mit den Nutzern ausgearbeitet. Denn: Es sind die Daten "
            + "der Nutzer, also sollen sie auch über Ihre Verwendung entscheiden "
            + "können. Warum wir das so machen? Als staatlich anerkannte "
            + "gemeinnützige Organisation stehen wir nicht unter Profitdruck "
            + "und haben kein Interesse daran, Daten gegen den Willen der Nutzer "
            + "zu verwerten. Denn: OpenNetworX finanziert sich durch Spenden, "
            + "und nicht durch Werbeeinnahmen.</p><br ><br ><br > <h1>Datenschutz</h1>"
            + "<p>Der verantwortungsvolle Umgang mit Ihren Daten ist uns ein großes Anliegen: "
            + "als gemeinnützige, demokratische und unabhängige "
            + "Organisation gibt OpenNetworX Ihre Daten nicht an Dritte weiter.<br "
            + "><br >OpenNetworX erhebt und verarbeitet personenbezogene "
            + "Daten unter Beachtung des deutschen sowie des EU-Datenschutzrechts. "
            + "Wir möchten Sie an dieser Stelle gerne darüber informieren, "
            + "wie wir als unabhängige Organisation mit dem Schutz Ihrer Daten umgehen.</p>"
            + " <h2>1. Personenbezogene Daten</h2>"
            + " <h2>1.1 Zwingende "
            + "Angaben zu ihrer Person (insbesondere Bestandsdaten)</h2>"
            + "<p>Als soziales "
            + "Netzwerk funktioniert OpenNetworX nur, wenn jeder Nutzer ein Minimum "
            + "an persönlichen Daten für andere Nutzer preisgibt. Während "
            + "des Registrierungsprozesses werden Sie um die Eingabe der folgenden "
            + "Pflichtdaten gebeten: <ul><li>Vorname und Nachname</li> "
            + "<li>Geschlecht</li> <li>Geburtstag</li> <li>Land</li> <li>"
            + "Regionalnetzwerk (Bundesstaat / Provinz / Region)</li> <li"
            + ">Sprache</li> <li>Status (Schüler, Student, Angestellter etc.)</li>"
            + " <li>Stadt</li> <li>E-Mail-Adresse</li> <li>Passwort</li> "
            + "</ul></p> <p>Folgende dieser Informationen stehen direkt nach "
            + "der Registrierung auf Ihrem Profil und sind daher für andere "
            + "Nutzer sichtbar: Vorname und Nachname, Geschlecht, Geburtstag, "
            + "Regionalnetzwerk (Bundesstaat / Provinz / Region), Status (Schüler, "
            + "Student, Angestellter etc.), und Stadt.</p>"
            + "<p>Sie können unter den Einstellungen "
            + "zur Privatsphäre auswählen, dass nur Ihre Kontakte, "
            + "die Sie als Kontakt bestätigt haben, Ihr Profil sehen dürfen. "
            + "In diesem Fall können fremde Nutzer, die Sie nicht als Kontakt "
            + "bestätigt haben, nur Ihren Vornamen und Nachnamen, Ihr Regionalnetzwerk "
            + "(Bundesstaat / Provinz / Region), Ihren Status (Schüler, Student, "
            + "Angestellter etc.), und Ihre Stadt sehen. Nutzer, die Sie als "
            + "Kontakt bestätigt haben, können dagegen alle während "
            + "der Registrierung von Ihnen eingegebenen Daten sehen (mit Ausnahme "
            + "des Passwortes).</p> <p>Für nicht registrierte Dritte "
            + "sind Ihre Daten grundsätzlich nicht sichtbar.</p>")
    String datenschutzTextPart1();

    /**
     * The second part starts straight with the h2 for section 1.2 and then opens section 1.3.
     * Section 1.3 is not finished here; its remaining paragraphs begin datenschutzTextPart3. This
     * part ends with a paragraph wrapping a three-item ul of privacy settings. Since the numbering
     * runs 1.1, 1.2, 1.3 across parts 1 to 3, any order other than 1, 2, 3, 4 scrambles the
     * section numbers a reader sees.
     */
    @DefaultValue("<h2>1.2 Freiwillige Angaben zu Ihrer Person</h2>"
            + "<p>Darüber hinaus haben Sie die Möglichkeit, freiwillig "
            + "weitere Angaben zu Ihrer Person auf Ihrem Profil zu machen. Dazu "
            + "gehören insbesondere folgende Angaben: Ihre Basisdaten (Heimatstadt, "
            + "Heimatland, Beziehungsstatus, Angaben zu der Kategorien \"Interessiert "
            + "an Männern / Frauen\" sowie \"Auf der Suche nach\"), "
            + "Kontaktdaten (E-Mail, AIM, ICQ, Skype, Jabber, Handy, Festnetz, Straße "
            + "& Hausnummer, PLZ, Homepage), persönliche Daten (politische "
            + "Ausrichtung, religiöse Ausrichtung, Angaben zu Trink- und Rauchgewohnheiten, "
            + "Interessen, Aktivitäten, Lieblingsmusik, Lieblingsfilme und "
            + "–serien, Lieblingsbücher, Lieblingszitate, und sonstige "
            + "Angaben unter der Rubrik \"Über mich\"), Daten zu "
            + "Ihrer Ausbildung (Schule inkl. Abschlussjahr, Universität / FH "
            + "inkl. Studiengang, Abschluss, und Abschlussjahr), sowie Daten zu "
            + "Ihrem Beruf (Beruf / Job, Arbeitgeber, Position, Stadt, Zeitraum).</p> "
            + "<p>Weiterhin haben Sie die Möglichkeit, Bilder und "
            + "Video-Links auf Ihrem Profil, in Diskussionsgruppen und Netzwerken einzustellen, "
            + "Nachrichten in Gästebüchern anderer Nutzer zu hinterlassen, "
            + "sich an Diskussionen in Gruppen oder Netzwerken zu beteiligen oder "
            + "Informationen darüber bereitzustellen, wer Ihre Kontakte sind. "
            + "Ihre Bilder und Video-Links auf Ihrem Profil können abhängig "
            + "von Ihren Einstellungen zur Privatsphäre von anderen Nutzern "
            + "kommentiert werden. Die Bilder und Video-Links, die Sie in ein "
            + "Netzwerk oder eine Gruppen einstellen, können von jedem anderen "
            + "Mitglied des Netzwerks/der Gruppe kommentiert werden.</p><h2>1.3 "
            + "Art, Umfang und Zweck der Verarbeitung und Nutzung Ihrer Daten</h2>"
            + "<p>Wie bereits erwähnt haben Sie über die Privatsphäreneinstellung "
            + "die Möglichkeit auszuwählen, welchem Personenkreis die "
            + "unter 1.1 und 1.2 genannten Informationen zugänglich gemacht "
            + "werden sollen. Grundsätzlich sind für Ihre Kontakte alle "
            + "Profilinformationen (inkl. Videos, Fotos und Gruppen) inkl. Ihrer "
            + "Kontaktdaten sichtbar. Wenn Sie auswählen, dass nur Ihre "
            + "Kontakte Ihr Profil sehen dürfen, können fremde Nutzer "
            + "lediglich Ihren Vornamen und Nachnamen, Ihr Regionalnetzwerk (Bundesstaat "
            + "/ Provinz / Region), Ihren Status (Schüler, Student, Angestellter "
            + "etc.), und Ihre Stadt sehen. </p> <p>Darüber hinaus "
            + "können Sie in den Einstellungen zur Privatsphäre festlegen "
            + "<ul><li>ob andere Nutzer darüber informiert werden sollen, "
            + "wenn Sie sich Ihre Profilseite angesehen haben,</li><li>ob andere "
            + "Nutzer sehen dürfen wer Ihre Kontakte sind und, </li> <li"
            + ">ob Ihre Kontakte automatisch Neuigkeiten über Sie erhalten "
            + "dürfen. Zu diesen Neuigkeiten zählt, wenn Sie Bilder "
            + "oder Video-Links auf Ihrem Profil, in Gruppen oder in Diskussionsforen "
            + "einstellen, wenn Sie die Angaben zu Ihrer Person aktualisieren, "
            + "wenn Sie Gruppen oder Netzwerken beitreten oder wenn Sie sich an "
            + "Diskussionen in Gruppen oder Netzwerken beteiligen, die von einem "
            + "Ihrer Kontakte geleitet werden. Ihre Kontakte (und natürlich "
            + "auch andere Nutzer) werden niemals darüber informiert, wenn "
            + "Sie ein Match haben, eine private Nachricht empfangen / senden oder "
            + "ein Lächeln von einem anderen Nutzer erhalten.</li></ul></p>")
    String datenschutzTextPart2();

    /**
     * The third part begins with a paragraph rather than a heading because it continues section
     * 1.3 from the previous part. It then opens section 2 on usage data, followed by a Kommentar
     * heading and its explanation. It has no h1, so shown alone it has no title of its own.
     */
    @DefaultValue("<p>Sie können mit Ausnahme der genannten Kontaktdaten "
            + "(E-Mail, AIM, ICQ, Skype, Jabber, Handy, Festnetz, Straße "
            + "& Hausnummer, PLZ, Homepage) nach allen Daten suchen. Die Suchergebnisse "
            + "hängen aber von den Einstellungen zur Privatsphäre der "
            + "Nutzer ab. Über die Suche können Sie andere Nutzer finden "
            + "und Sie können von anderen Nutzern gefunden werden. Sie können "
            + "Kontakt zu Nutzern aufnehmen oder von diesen kontaktiert werden.</p>"
            + " <p>Jeder Nutzer kann anderen Nutzern Mitteilungen senden und "
            + "Mitteilungen von anderen Nutzern empfangen. Die gesendeten/empfangenen "
            + "Nachrichten werden unter \"Mitteilungen\" gespeichert, können "
            + "aber selbstverständlich jederzeit von Ihnen gelöscht "
            + "werden. Die Mitteilungen sind nur für Sie sichtbar.</p> <p>Auf "
            + "Ihrer Startseite werden Ihnen die anstehenden Geburtstage Ihrer "
            + "Kontakte angezeigt.</p> <p>OpenNetworX hält außerdem "
            + "eine Funktion vor, mit der Verstöße von Nutzern gegen "
            + "die Nutzungsregelungen OpenNetworX gemeldet werden können.</p> "
            + "<p>Soweit Sie Daten eingeben, geht OpenNetworX davon aus, dass Sie "
            + "mit der Nutzung der Daten in dem zuvor beschriebenen Umfang einverstanden "
            + "sind. Soweit dies nicht der Fall ist, können Sie Daten durch "
            + "Bearbeitung der entsprechenden Rubriken auch jederzeit wieder löschen "
            + "und so Ihr Widerrufsrecht ausüben.</p> <h2>2. Nutzungsdaten</h2>"
            + "<p>OpenNetworX kann das Verhalten seiner Nutzer analysieren, um "
            + "das inhaltliche Angebot besser auf die Bedürfnisse der Nutzer "
            + "abstimmen zu können. Die Daten werden jedoch nicht personenbezogen "
            + "verarbeitet, sondern die Identität des Nutzers bleibt anonym.</p>"
            + " <h2>Kommentar:</h2> <p>Hier geht es um das INHALTLICHE Angebot, "
            + "NICHT um Werbung. Diese Formulierung bedeutet lediglich, dass OpenNetworX "
            + "z.B. nachvollziehen darf, welche Features mehr oder weniger benutzt "
            + "werden. ")
    String datenschutzTextPart3();

    /**
     * The fourth and last part contains sections 3 through 9, each an h2 followed by paragraphs,
     * plus a Kommentar block on account deletion inside section 7 and a closing postal address
     * paragraph. That Kommentar heading and paragraph are the same text that opens agbTextPart3.
     * The section 7 paragraph largely repeats the deactivation paragraph of agbTextPart2, so
     * wording meant to stay in step has to be edited in both places.
     */
    @DefaultValue("<h2>3. Keine Weitergabe der Daten an Dritte</h2>"
            + "<p>OpenNetworX gibt Ihre Daten nicht an Dritte weiter, es sei denn, "
            + "es besteht eine gesetzliche Verpflichtung zur Weitergabe (z.B. "
            + "bei Anfragen von Strafverfolgungsbehörden und sonstigen staatlichen "
            + "Einrichtungen mit entsprechenden Befugnissen).</p> "
            + "<h2>4. Cookies</h2>"
            + "<p>Cookies sind kleine Textdateien, die auf Ihrem Computer "
            + "gespeichert werden. Sie dienen dazu, den Nutzer beim Login zu identifizieren, "
            + "die korrekte Menüsprache auszuwählen und den reibungslosen "
            + "Betrieb zu gewährleisten. Cookies können im Internet-Browser "
            + "deaktiviert werden. Es wird aber davon abgeraten, weil dies die "
            + "Funktionalität von OpenNetworX einschränken kann.</p> "
            + "<h2>5. Datensicherheit</h2>"
            + "<p>Täglich tauchen neue Viren im Internet auf, mit denen "
            + "versucht wird, Sicherheitsbarrieren zu überwinden. OpenNetworX hält "
            + "seine Systeme ständig auf dem neuesten Sicherheitsstandard. "
            + "Sie sollten sich jedoch darüber bewusst sein, dass es keinen "
            + "hundertprozentigen Schutz geben kann.</p> "
            + "<h2>6. Protokolldateien</h2>"
            + "<p>Beim Seitenaufruf kann OpenNetworX die IP-Adresse des Rechners, "
            + "die Bezeichnung der aufgerufenen Seite, die zugehörige Uhrzeit "
            + "und einige Informationen zum genutzten Internet-Browser speichern. "
            + "Diese Daten werden nicht verarbeitet und können ohne weiteres "
            + "auch keinem einzelnen Nutzer zugeordnet werden. OpenNetworX hält "
            + "diese Informationen fest, um im Bedarfsfall (z.B. bei einem Angriff "
            + "durch Hacker) den Schuldigen identifizieren zu können. Die "
            + "Speicherung der Daten kommt somit der Sicherheit aller Nutzer zugute.</p>"
            + " <h2>7. Deaktivierung des Accounts</h2>"
            + "<p>Nach einer Deaktivierung des Accounts können die Daten "
            + "des Nutzers nicht mehr abgerufen werden. Es kann aufgrund der "
            + "im Zwischenspeicher (Cache) vorgehaltenen Daten vorkommen, dass "
            + "die Nutzerdaten nach Deaktivierung des Accounts noch kurzzeitig "
            + "verfügbar sind.</p> <h2>Kommentar:</h2> <p>Wenn Du Deinen "
            + "Account löschst, werden Deine persönlichen Daten unwiderruflich "
            + "gelöscht und Deine Foreneinträge und persönlichen "
            + "Nachrichten anonymisiert, so dass sie Dir nicht mehr zuzuordnen "
            + "sind. Es wird deshalb anonymisiert, um den Ablauf der Diskussionen "
            + "bzw. der Nachrichtenhistorie nicht zu zerstören.</p>"
            + "<h2>8. Änderungen "
            + "der Informationen zum Datenschutz</h2>"
            + "<p>Durch die sich ständig ändernden Inhalte "
            + "und Funktionen von OpenNetworX sowie der entsprechenden Software "
            + "kann es von Zeit zu Zeit notwendig werden, diese Datenschutzerklärung "
            + "zu erneuern. Die jeweils aktuelle Version kann auf der Website "
            + "eingesehen werden.</p> <h2>9. Auskunftsrecht "
            + "und Kontakt</h2>"
            + "<p>Jeder Nutzer hat das Recht, kostenlos "
            + "Auskunft von über die zu seiner Person gespeicherten personenbezogenen "
            + "Daten zu erhalten. Das Auskunftsersuchen ist schriftlich an OpenNetworX "
            + "zu richten. Dem Auskunftsersuchen ist eine beglaubigte Kopie eines "
            + "amtlichen und gültigen Personalausweises beizufügen. "
            + "Die Auskunft wird elektronisch an die angegebene E-Mail-Adresse "
            + "oder per Post an die im Personalausweis des Nutzers angegebene "
            + "Anschrift gesendet.</p> <p>OpenNetworX Stiftung<br >Beispielweg "
            + "1<br >12345 Musterstadt<br >Deutschland</p>")
    String datenschutzTextPart4();

    /**
     * This is the first of seven terms parts. It holds the same notice heading and paragraph as
     * datenschutzTextPart1, three br tags, the only h1 of this series, the opening agreement
     * paragraph, and h2 sections on the offer and on membership cost. Its last literal ends in a
     * space after the closing tag, as do the endings of parts 2, 3 and 5. Concatenating the parts
     * therefore leaves a space between those parts and the next.
     */
    @DefaultValue("<h2>Zur Information:</h2>"
            + " <p>Derzeit überarbeiten wir gemeinsam mit unseren Nutzern die AGB "
            + "und Datenschutzbestimmungen. Die Nutzer sollen in Zukunft das Recht "
            + "bekommen, unter anderem über AGB-Änderungen und -Ausgestaltung "
            + "zu entscheiden. Die optimale Strukturierung solcher Nutzerrechte wird "
            + "derzeit mit den Nutzern ausgearbeitet. Denn: Es sind die Daten "
            + "der Nutzer, also sollen sie auch über Ihre Verwendung entscheiden "
            + "können. Warum wir das so machen? Als staatlich anerkannte "
            + "gemeinnützige Organisation stehen wir nicht unter Profitdruck "
            + "und haben kein Interesse daran, Daten gegen den Willen der Nutzer "
            + "zu verwerten. Denn: OpenNetworX finanziert sich durch Spenden, "
            + "und nicht durch Werbeeinnahmen.</p><br ><br ><br >"
            + "<h1>AGB / Nutzungsbedingungen</h1> "
            + "<p>Diese Nutzungsbedingungen gelten zwischen der OpenNetworX Stiftung, "
            + "Beispielweg 1, 12345 Musterstadt, Deutschland (im Folgenden \"OpenNetworX\" "
            + "genannt) und dem Mitglied, also dem registrierten Nutzer, der das "
            + "Angebot von OpenNetworX in Anspruch nimmt. OpenNetworX behält "
            + "sich vor, die Nutzungsbedingungen zu ändern. Geänderte "
            + "Nutzungsbedingungen können u.a. auch dadurch vereinbart werden, "
            + "dass das Mitglied auf die geänderten Nutzungsbedingungen 4 (vier) "
            + "Wochen vor deren Einführung hingewiesen wird. Nimmt das Mitglied "
            + "dann die OpenNetworX-Dienstleistungen weiterhin in Anspruch, gelten "
            + "die geänderten Nutzungsbedingungen als vereinbart. OpenNetworX "
            + "wird das Mitglied auf diese Folgen bei Übersendung der geänderter "
            + "Nutzungsbedingungen hinweisen.</p><h2>Inhalt des Angebotes von OpenNetworX</h2>"
            + " <p>OpenNetworX bietet seinen Mitgliedern eine Plattform, mit der "
            + "sie ihre eigene Person auf einer Website (ihrem \"Profil\"), "
            + "darstellen können. Die Mitglieder können Kontakte untereinander "
            + "knüpfen, Bilder und Video-Links hinzufügen und mit anderen "
            + "Mitgliedern durch persönliche Nachrichten, über Diskussionsformen "
            + "und andere Wege kommunizieren.</p> <p>OpenNetworX ist bemüht, "
            + "einen störungsfreien Betrieb der Plattform zu gewährleisten, "
            + "garantiert diesen jedoch nicht. In Ausnahmefällen kann es "
            + "zu Beeinträchtigungen der Systemverfügbarkeit durch Wartungsarbeiten "
            + "oder andere Einflüsse kommen.</p> <p>OpenNetworX stellt "
            + "seine Plattform ausschließlich zur privaten Nutzung zur Verfügung. "
            + "Eine kommerzielle Nutzung ist nicht zulässig.</p> <h2>Kosten "
            + "für die Mitgliedschaft</h2> <p>Die Anmeldung und Mitgliedschaft "
            + "bei OpenNetworX ist für den Nutzer kostenlos. Das Mitglied "
            + "zahlt lediglich die Kosten für seine Verbindung in das Internet.</p> ")
    String agbTextPart1();

    /**
     * The second part covers membership rules and account deactivation under two h2 headings. The
     * minimum age of 14 and the one-registration-per-member rule stated here are text only;
     * nothing in this interface checks them.
     */
    @DefaultValue("<h2>Mitgliedschaft</h2> <p>Um die Leistungen von OpenNetworX "
            + "in Anspruch nehmen zu können, muss sich ein Nutzer registrieren "
            + "und damit einen Mitglieder-Account erstellen. Die Mitgliedschaft "
            + "setzt voraus, dass das Mitglied vorab diesen Nutzungsbedingungen "
            + "zustimmt und mindestens 14 Jahre alt ist. Jedes Mitglied darf sich "
            + "nur einmal anmelden und versichert mit der Anmeldung, bislang noch "
            + "nicht Mitglied bei OpenNetworX zu sein.</p> <p>Die bei der Registrierung "
            + "abgefragten Daten sind wahrheitsgemäß und vollständig "
            + "anzugeben. OpenNetworX kann diese Daten auf ihre Richtigkeit und "
            + "Vollständigkeit überprüfen. Ändern sich diese "
            + "Daten im Laufe der Mitgliedschaft, so ist das Mitglied dazu verpflichtet, "
            + "auch die Daten in seinem Profil unverzüglich anzupassen.</p> "
            + "<p>Auf eine Mitgliedschaft bei OpenNetworX besteht kein Anspruch. "
            + "Eine Mitgliedschaft kann jederzeit ohne vorherige Angabe von Gründen "
            + "durch beide Seiten fristlos gekündigt werden. OpenNetworX "
            + "kann eine Mitgliedschaft insbesondere dann kündigen, wenn der "
            + "Verdacht besteht, dass das Mitglied bei der Registrierung falsche "
            + "Angaben gemacht hat, gegen diese Nutzungsvereinbarung verstößt, "
            + "rechtswidrige Inhalte über OpenNetworX veröffentlicht "
            + "oder aber OpenNetworX ein sonstiges berechtigtes Interesse an der "
            + "Kündigung hat.</p> <p>Eine Kündigung kann beiderseits "
            + "durch das Deaktivieren des entsprechenden Accounts erfolgen.</p> "
            + "<h2>Deaktivierung des Accounts</h2> <p>Nach einer Deaktivierung "
            + "des Accounts können die Daten des Nutzers nicht mehr abgerufen "
            + "werden. Es kann aufgrund der im Zwischenspeicher (Cache) vorgehaltenen "
            + "Daten vorkommen, dass die Daten des Mitglieds nach Deaktivierung "
            + "des Accounts aus technischen Gründen noch kurzzeitig verfügbar "
            + "sind. OpenNetworX behält sich vor, bei berechtigtem Interesse "
            + "(z.B. zur Durchsetzung von Schadensersatzansprüchen bei einem "
            + "Verstoß) die Daten vorerst weiter zu speichern.</p> ")
    String agbTextPart2();

    /**
     * The third part opens with a Kommentar block instead of a new section, because that block
     * comments on the deactivation section at the end of agbTextPart2, so the two read correctly
     * only in that order. It continues with the password section and the prohibited-content
     * section. That section's ul lists twelve items, and a further sentence follows the closing ul
     * inside the same paragraph.
     */
    @DefaultValue("<h2>Kommentar:</h2> <p>Wenn Du Deinen "
            + "Account löschst, werden Deine persönlichen Daten unwiderruflich "
            + "gelöscht und Deine Foreneinträge und persönlichen "
            + "Nachrichten anonymisiert, so dass sie Dir nicht mehr zuzuordnen "
            + "sind. Es wird deshalb anonymisiert, um den Ablauf der Diskussionen "
            + "bzw. der Nachrichtenhistorie nicht zu zerstören.</p> "
            + "<h2>Passwort</h2> <p>Das Passwort des Mitglieds ist Dritten gegenüber "
            + "geheim zu halten. Sollte das Mitglied Annahme dazu haben, dass Dritte Kenntnis "
            + "von diesem Passwort erhalten haben, so verpflichtet es sich, dieses "
            + "unverzüglich zu ändern.</p> "
            + "<h2>Verbotene Inhalte und Aktivitäten</h2>"
            + " <p>Jedes Mitglied trägt selbst die Verantwortung für die "
            + "Inhalte und Links, die es bei OpenNetworX einstellt. Ebenfalls "
            + "verantwortlich ist das Mitglied für Inhalte, die andere Mitglieder auf "
            + "seinem Profil, in seinen Foren, seinen Gruppen, oder in seinem Gästebuch "
            + "hinterlassen. Inhalte dürfen nicht die öffentliche Ordnung "
            + "gefährden, gegen geltendes Recht, die guten Sitten oder diese "
            + "Nutzungsbedingungen verstoßen oder die Rechte Dritter (insbesondere "
            + "geistiges Eigentum, wie z. B. Urheberrechte, oder Namens- und Datenschutzrechte) "
            + "verletzen. Das Mitglied wird diese unverzüglich löschen.</p> "
            + "<p>Verbotene Aktivitäten und Inhalte sind beispielsweise: "
            + "<ul><li>Das Einstellen von Fotos und Videos, ohne dass der Fotograf "
            + "oder die darauf gezeigten Personen dem zugestimmt haben </li> <li"
            + ">Die Darstellung von Pornographie, Personen in übermäßig "
            + "geschlechtsbetonter Haltung oder unbekleideter Personen, auch nicht als virtuelle "
            + "Darstellung </li> <li>Inhalte, die als jugendgefährdend einzustufen "
            + "sind </li> <li>Jegliche Art von Gewaltdarstellungen gegen Menschen "
            + "oder Tiere </li> <li>Inhalte, die die Menschenwürde verletzen "
            + "</li> <li>Rassistische, volksverhetzende oder kriegsverherrlichende "
            + "Inhalte </li> <li>Glücksspiele </li> <li>Obszöne Inhalte "
            + "</li> <li>Inhalte, die auf die Beleidigung, Verleumdung, Ehrverletzung "
            + "oder eine Kreditschädigung abzielen. </li> <li>Religiös "
            + "oder politisch extreme Inhalte </li> <li>Eine Aufforderung Minderjähriger "
            + "zur Preisgabe personenbezogener Daten </li> <li>Werbung für "
            + "eine Dienstleistung oder ein Produkt, insbesondere eine mit OpenNetworX "
            + "konkurrierende Dienstleistung</li></ul> OpenNetworX behält "
            + "sich das Recht vor, bei einem Verdacht auf rechtswidrige Inhalte "
            + "oder Verweise diese ohne vorherige Ankündigung zu entfernen. "
            + "Dazu genügt bereits die Meldung des Verdachts durch einen "
            + "Dritten, es sei denn, diese Meldung ist offensichtlich unbegründet.</p> ")
    String agbTextPart3();

    /**
     * The fourth part covers further member duties, including a five-item ul of forbidden acts,
     * and the grant of usage rights followed by a Kommentar paragraph. Unlike parts 1, 2, 3 and 5,
     * its last literal ends right after the closing p tag with no trailing space.
     */
    @DefaultValue("<h2>Weitere Pflichten des Mitgliedes </h2>"
            + " <p>Jedes Mitglied ist dazu verpflichtet, sämtliche Arten von"
            + " Nachrichten zwischen ihm und OpenNetworX vertraulich zu halten."
            + " Darin enthaltene Informationen dürfen nicht an Dritte weitergegeben"
            + " werden.</p> <p>Es wird dem Mitglied empfohlen, die bei OpenNetworX"
            + " eingestellten Inhalte selbst zu sichern, denn besondere Sicherung"
            + " erfolgt bei OpenNetworX nicht.</p> <p>Es ist dem Nutzer untersagt,"
            + " andere Mitglieder in unzulässiger Weise zu belästigen,"
            + " auch wenn dadurch keine konkreten Gesetze verletzt werden"
            + " sollten. Insbesondere sind die folgenden Handlungen zu unterlassen:"
            + " <ul><li>Die Belästigung von anderen Mitgliedern mit"
            + " unerbetenen Kommunikationsversuchen </li> <li>Der Versuch, sich auf"
            + " irgendeine Weise Zugang zur Kommunikation anderer Mitglieder"
            + " untereinander zu verschaffen</li> <li>Der Versuch, sich als eine"
            + " andere Person auszugeben </li> <li>Der Versand von Junk-E-Mails, Spam,"
            + " Kettenbriefen, Pyramidenschemen, Wettspielen, Schneeballsytemen oder"
            + " Multi-Level-Marketing </li><li>Der Missbrauch von Seiten"
            + " als Werbefläche oder Verweis auf andere Websites mit"
            + " kommerziellen Angeboten</li></ul> </p><p>Dem Mitglied ist es untersagt, Mechanismen zu verwenden, die die "
            + "Verfügbarkeit oder Leistung von OpenNetworX negativ beeinflussen können oder "
            + "darauf abzielen, die Sicherheitsvorkehrungen (z. B. firewalls) von "
            + "OpenNetworX zu überwinden oder Daten automatisch auszulesen.</p> "
            + "<p>Jedes Mitglied, dem Verstöße anderer Mitglieder "
            + "gegen diese Nutzungsbedingungen bekannt werden, hat "
            + "die Pflicht, diese unverzüglich an OpenNetworX zu melden.</p> "
            + "<h2>Gewährung von "
            + "Nutzungsrechten an OpenNetworX durch das Mitglied</h2> "
            + "<p>Mit der Gestaltung seiner Seite bei OpenNetworX räumt das Mitglied "
            + "OpenNetworX die für die OpenNetworX-Dienstleistung erforderlichen "
            + "Rechte ein, insbesondere zur Vervielfältigung, Änderung, "
            + "Verbreitung und Veröffentlichung der eingestellten Inhalte."
            + " Die Nutzungsrechte können im Rahmen der OpenNetworX-Dienstleistung "
            + "auch auf Dritte übertragen werden; die Nutzungsrechte werden "
            + "räumlich und zeitlich unbeschränkt, aber nicht exklusiv "
            + "eingeräumt, so dass das Mitglied seine Inhalte auch selbst weiternutzen "
            + "kann.</p> <h2>Kommentar:</h2> <p>Sie bedeutet lediglich, dass die "
            + "Mitglieder OpenNetworX das Recht geben, Ihre Daten, Bilder etc. "
            + "bei OpenNetworX zu veröffentlichen und das andere OpenNetworX-Nutzer "
            + "(= Dritte) beispielsweise Foren-Beiträge anderer Mitglieder "
            + "zitieren dürfen. Und zwar nur INNERHALB von OpenNetworX, und "
            + "NICHT woanders! In beiden Sätzen steht es ganz deutlich: "
            + "„FÜR DIE OpenNetworX-DIENSTLEISTUNG ERFORDERLICHEN "
            + "RECHTE“ und „IM RAHMEN DER "
            + "OpenNetworX-DIENSTLEISTUNG“.</p>")
    String agbTextPart4();
    /**
     * The fifth part covers limitation of liability, indemnity by the registered user, and links
     * to other websites. Each sits under an h2 whose text ends in a space before the closing tag.
     * The statute reference in the liability paragraph uses a section sign, another non-ASCII
     * character that depends on the source encoding being kept.
     */
    @DefaultValue("<h2>Haftungsbeschränkung </h2> "
            + "<p>OpenNetworX haftet gegenüber seinem Mitglied "
            + "in Fällen von Vorsatz und grober Fahrlässigkeit, sowie für "
            + "die Verletzung von Leben, Körper und Gesundheit, sofern OpenNetworX "
            + "ausdrücklich eine Garantie übernommen hat, unbeschränkt "
            + "und, soweit es sich um zwingende gesetzliche Vorschriften handelt, "
            + "nach diesen Vorschriften (wie z. B. dem Produkthaftungsgesetz). Auch "
            + "bei der schuldhaften Verletzung von Kardinalpflichten haftet OpenNetworX "
            + "seinem Mitglied gegenüber nach Maßgabe der gesetzlichen "
            + "Vorschriften. Soweit OpenNetworX nach den vorangehenden Sätzen "
            + "nicht schon unbeschränkt haftet, ist die Haftung von OpenNetworX "
            + "jedoch bei der leicht fahrlässigen Verletzung einer Kardinalpflicht "
            + "der Höhe nach auf den typischen vorhersehbaren Schaden beschränkt.</p> "
            + "<p>Im Übrigen sind Ansprüche des Mitgliedes auf Schadensersatz "
            + "gegen OpenNetworX – gleich aus welchem Rechtsgrund, insbesondere wegen "
            + "Sachmangel, Rechtsmangel und/oder Verletzung von anderen Pflichten "
            + "aus dem Schuldverhältnis durch OpenNetworX, deren gesetzliche "
            + "Vertreter, Mitarbeiter oder Erfüllungsgehilfen, aus § 311 a BGB "
            + "oder aus unerlaubter Handlung – ausgeschlossen.</p> <p>Soweit nach den "
            + "vorstehenden Regelungen die Haftung von OpenNetworX eingeschränkt "
            + "oder ausgeschlossen ist, gilt das auch für die persönliche "
            + "Haftung der gesetzlichen Vertreter, Mitarbeiter und Erfüllungsgehilfen "
            + "von OpenNetworX. Es wird klargestellt, dass eine Änderung der "
            + "Beweislast zum Nachteil des Mitgliedes jedoch mit den vorstehenden "
            + "Regelungen nicht verbunden ist. Etwaige weitergehende gesetzliche "
            + "Haftungsbeschränkungen zu Gunsten von OpenNetworX bleiben unberührt. "
            + "OpenNetworX übernimmt keine Verantwortung für die von den "
            + "Mitgliedern eingestellten Inhalte.</p> "
            + "<h2>Freistellung durch den "
            + "registrierten Nutzer </h2> "
            + "<p>Sollte OpenNetworX aufgrund der von "
            + "einem Mitglied eingestellten Inhalte in Anspruch genommen werden, wird "
            + "das Mitglied OpenNetworX von diesem Anspruch unverzüglich auf "
            + "erstes Anfordern freistellen. Dieser Freistellungsanspruch umfasst auch "
            + "sämtliche Kosten der notwendigen Rechtsverteidigung, die OpenNetworX "
            + "entstehen. Sofern der vom Nutzer gewählte Netzwerk- oder Domainname "
            + "Marken- oder Kennzeichenrechte Dritter verletzt, gehen die daraus "
            + "resultierenden Folgen ausschließlich zu Lasten des Nutzers "
            + "und dieser hat OpenNetworX von allen Kosten freizustellen.</p> "
            + "<h2>Links auf andere Webseiten "
            + "</h2>"
            + " <p>Bei OpenNetworX können Links auf externe Websites im Internet "
            + "bereitgestellt werden. OpenNetworX übernimmt keinerlei Verantwortung "
            + "für die auf diesen Websites bereitgestellten Informationen. Ebenso "
            + "trägt OpenNetworX keine Verantwortung für die Inhalte der Websites, "
            + "die auf OpenNetworX verweisen.</p> ")
    String agbTextPart5();

    /**
     * The sixth part is the last non-empty one. It contains the severability clause, jurisdiction
     * and governing law, final provisions, a data protection consent paragraph, and a closing
     * place-and-date line. Its final literal ends with the closing p tag and no space.
     */
    @DefaultValue("<h2>Erhaltungsklausel </h2> "
            + "<p>Sollten einzelne oder mehrere Bestimmungen "
            + "dieser Nutzungsbedingungen ganz oder teilweise unwirksam oder undurchführbar "
            + "sein oder werden oder sollten sich diese Nutzungsbedingungen als lückenhaft "
            + "erweisen, so wird hierdurch die Gültigkeit der übrigen "
            + "Regelungen dieser Nutzungsbedingungen nicht berührt. Anstelle "
            + "der unwirksamen oder undurchführbaren Bestimmung gilt diejenige "
            + "wirksame und durchführbare Bestimmung als vereinbart, die dem "
            + "Zweck der unwirksamen Regelung am nächsten kommt. In Falle "
            + "einer Lücke gilt diejenige Bestimmung als vereinbart, die "
            + "dem entspricht, was nach dem Zweck dieser Nutzungsbedingungen vereinbart "
            + "worden wäre, hätten die Vertragsparteien die Angelegenheit "
            + "von vornherein bedacht.</p> "
            + "<h2>Gerichtsstand und anwendbares Recht</h2> "
            + "<p>Der Gerichtsstand für alle Streitigkeiten, "
            + "die in Zusammenhang mit diesen Nutzungsbedingungen stehen ist "
            + "Hamburg, Deutschland.<br >Die Nutzungsbedingungen unterliegen dem Recht der Bundesrepublik "
            + "Deutschland unter Ausschluss des UN-Kaufrechts.</p> "
            + "<h2>Schlussbestimmungen </h2>"
            + " <p>Es bestehen keinerlei Nebenabreden.</p> "
            + "<h2>Datenschutz</h2> "
            + "<p>Durch die Registrierung bei OpenNetworX bestätigt das Mitglied, "
            + "dass es die Informationen zum Datenschutz zur Kenntnis genommen hat. "
            + "Es erklärt sich mit der Verarbeitung der über ihn erhobenen "
            + "Daten einverstanden. </p> <p>Hamburg, den 05.11.2007</p>")
    String agbTextPart6();

    /**
     * The seventh part has an empty default, like uebertoroTextPart2 and uebertoroTextPart3, so
     * appending it after agbTextPart6 leaves the default terms text unchanged.
     */
    @DefaultValue("")
    String agbTextPart7();
}

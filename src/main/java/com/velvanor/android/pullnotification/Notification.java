package com.velvanor.android.pullnotification;

import android.net.Uri;

import java.util.Locale;

/**
 * A notification fetched by {@link NotificationClient}.
 */
public interface Notification {
	/**
	 * Gets sequence of the model.
	 * @return the sequence number of the notification.
	 */
	long getSequence();

	/**
	 * Gets page URI for displaying. Maybe {@code null}.
	 * @return page URI.
	 */
	Uri getUri();

	/**
	 * Gets localized notification message text.
	 * @return localized notification messages.
	 */
	String getMessage();

	/**
	 * Gets localized notification messages for specified locale.
	 * @param locale the preferred locale.
	 * @return localized notification messages.
	 */
	String getMessageForLocale(Locale locale);

	/**
	 * Gets positive button title.
	 * @return positive button title. Maybe {@code null}.
	 */
	String getPositiveButtonTitle();

	/**
	 * Gets localized positive button titles for specified locale.
	 * @param locale the preferred locale.
	 * @return localized positive button tittles.
	 */
	String getPositiveButtonTitleForLocale(Locale locale);

	/**
	 * Gets negative button title.
	 * WARN: The title may always be {@code null}.
	 * @return negative button title. Maybe {@code null}.
	 */
	String getNegativeButtonTitle();

	/**
	 * Gets localized negative button titles for specified locale.
	 * WARN: The button title may always be {@code null}.
	 * @param locale the preferred locale.
	 * @return localized negative button tittles. Maybe {@code null}.
	 */
	String getNegativeButtonTitleForLocale(Locale locale);
}

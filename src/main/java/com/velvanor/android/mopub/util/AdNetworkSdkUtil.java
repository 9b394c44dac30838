package com.velvanor.android.mopub.util;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Static utilities to check if particular ad network SDK is linked.
 */
public class AdNetworkSdkUtil {
	/**
	 * Zero-length array used only as the lock for availabilityMap.
	 */
	private static byte[] mutex = new byte[0];
	/**
	 * Cached results keyed by custom event class. A false result is cached too, and a later call
	 * for the same class never runs its predicate again, even if that predicate differs.
	 */
	private static Map<Class<?>, Boolean> availabilityMap = new HashMap<Class<?>, Boolean>();

	public interface IsSdkAvailable {
		boolean isSdkAvailable();
	}

	/**
	 * Reports true only if every named class can be loaded. The array takes precedence over the
	 * single name, and an empty array yields true.
	 */
	static class ClassNamesPredicate implements IsSdkAvailable {
		private String className;
		private String[] classNames;

		ClassNamesPredicate(String className) {
			this.className = className;
		}

		ClassNamesPredicate(String[] classNames) {
			this.classNames = classNames;
		}

		@Override
		public boolean isSdkAvailable() {
			boolean result = false;
			try {
				if (this.classNames != null) {
					for (String name : this.classNames) {
						// A missing class makes Class.forName throw ClassNotFoundException, which
						// lands in the catch below and returns false.
						if (Class.forName(name) == null) {
							return result;
						}
					}
					return true;
				} else {
					result = Class.forName(this.className) != null;
				}
			} catch (ClassNotFoundException e) {
			}
			return result;
		}
	}

	/**
	 * Convenience method to call {@link #isSdkAvailable(Class, IsSdkAvailable)} in {@link CustomEventBanner} context.
	 * @param customEventBanner self ({@code this}) from {@link CustomEventBanner}.
	 * @param listener listener parameter passed into {@link CustomEventBanner#loadAd} method.
	 * @param clientClassName name of ad network client library specific class name.
	 * @return {@code false} for ad network client library is not linked, {@code true} otherwise.
	 */
	public static boolean checkSdkAvailable(CustomEventBanner customEventBanner, CustomEventBanner.CustomEventBannerListener listener, String clientClassName) {
		// Single class name; the predicate overload reports the failure.
		return checkSdkAvailable(customEventBanner, listener, new ClassNamesPredicate(clientClassName));
	}

	/**
	 * Convenience method to call {@link #isSdkAvailable(Class, IsSdkAvailable)} in {@link CustomEventBanner} context.
	 * @param customEventBanner self ({@code this}) from {@link CustomEventBanner}.
	 * @param listener listener parameter passed into {@link CustomEventBanner#loadAd} method.
	 * @param clientClassNames name of ad network client library specific class names.
	 * @return {@code false} for ad network client library is not linked, {@code true} otherwise.
	 */
	public static boolean checkSdkAvailable(CustomEventBanner customEventBanner, CustomEventBanner.CustomEventBannerListener listener, String[] clientClassNames) {
		return checkSdkAvailable(customEventBanner, listener, new ClassNamesPredicate(clientClassNames));
	}

	/**
	 * Convenience method to call {@link #isSdkAvailable(Class, IsSdkAvailable)} in {@link CustomEventBanner} context.
	 * @param customEventBanner self ({@code this}) from {@link CustomEventBanner}.
	 * @param listener listener parameter passed into {@link CustomEventBanner#loadAd} method.
	 * @param isSdkAvailable the object that return if the ad network SDK is available
	 * @return {@code false} for ad network client library is not linked, {@code true} otherwise.
	 */
	public static boolean checkSdkAvailable(CustomEventBanner customEventBanner, CustomEventBanner.CustomEventBannerListener listener, IsSdkAvailable isSdkAvailable) {
		Class<?> clazz = customEventBanner.getClass();
		// On failure the listener gets ADAPTER_NOT_FOUND, so the caller should return without
		// loading. The listener may be null.
		if (isSdkAvailable(clazz, isSdkAvailable)) {
			return true;
		}
		if (listener != null) {
			listener.onBannerFailed(MoPubErrorCode.ADAPTER_NOT_FOUND);
		}
		return false;
	}

	/**
	 * Convenience method to call {@link #isSdkAvailable(Class, IsSdkAvailable)} in {@link CustomEventInterstitial} context.
	 * @param customEventInterstitial self ({@code this}) from {@link CustomEventInterstitial}.
	 * @param listener listener parameter passed into {@link CustomEventInterstitial#loadInterstitial} method.
	 * @param clientClassName name of ad network client library specific class name.
	 * @return {@code false} for ad network client library is not linked, {@code true}  otherwise.
	 */
	public static boolean checkSdkAvailable(CustomEventInterstitial customEventInterstitial, CustomEventInterstitial.CustomEventInterstitialListener listener, String clientClassName) {
		return checkSdkAvailable(customEventInterstitial, listener, new ClassNamesPredicate(clientClassName));
	}

	/**
	 * Convenience method to call {@link #isSdkAvailable(Class, IsSdkAvailable)} in {@link CustomEventInterstitial} context.
	 * @param customEventInterstitial self ({@code this}) from {@link CustomEventInterstitial}.
	 * @param listener listener parameter passed into {@link CustomEventInterstitial#loadInterstitial} method.
	 * @param clientClassNames name of ad network client library specific class names.
	 * @return {@code false} for ad network client library is not linked, {@code true} otherwise.
	 */
	public static boolean checkSdkAvailable(CustomEventInterstitial customEventInterstitial, CustomEventInterstitial.CustomEventInterstitialListener listener, String[] clientClassNames) {
		return checkSdkAvailable(customEventInterstitial, listener, new ClassNamesPredicate(clientClassNames));
	}

	/**
	 * Convenience method to call {@link #isSdkAvailable(Class, IsSdkAvailable)} in {@link CustomEventInterstitial} context.
	 * @param customEventInterstitial self ({@code this}) from {@link CustomEventInterstitial}.
	 * @param listener listener parameter passed into {@link CustomEventInterstitial#loadInterstitial} method.
	 * @param isSdkAvailable the object that return if the ad network SDK is available
	 * @return {@code false} for ad network client library is not linked, {@code true} otherwise.
	 */
	public static boolean checkSdkAvailable(CustomEventInterstitial customEventInterstitial, CustomEventInterstitial.CustomEventInterstitialListener listener, IsSdkAvailable isSdkAvailable) {
		Class<?> clazz = customEventInterstitial.getClass();
		// Same contract as the banner variant, reported through onInterstitialFailed.
		if (isSdkAvailable(clazz, isSdkAvailable)) {
			return true;
		}
		if (listener != null) {
			listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_NOT_FOUND);
		}
		return false;
	}

	/**
	 * Check sdk availability by calling {@link IsSdkAvailable#isSdkAvailable} and cache its result. This method updates the internal availability map so that the later calls will skip the execution of the Predicate. The method is synchronized on an internal lock.
	 * @param clazz Custom Event Class to be checked
	 * @param isSdkAvailable the object that return if the ad network SDK is available
	 * @return {@code true} if the ad network SDK available, {@code false}  otherwise.
	 */
	public static boolean isSdkAvailable(Class<?> clazz, IsSdkAvailable isSdkAvailable) {
		// The predicate runs inside the lock, so concurrent first calls for one class evaluate it
		// at most once.
		synchronized (mutex) {
			Boolean result = availabilityMap.get(clazz);
			if (result != null) {
				return result;
			}
			result = isSdkAvailable.isSdkAvailable();
			availabilityMap.put(clazz, result);
			return result;
		}
	}
}

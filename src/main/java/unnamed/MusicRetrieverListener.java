package unnamed;

import android.view.View;

import net.ralronia.ffmpg.radio.bean.UriBean;

/**
 * Told when a row's button is clicked, with the saved stream of that row (may be null).
 */
public interface MusicRetrieverListener {

	/**
	 * Implementations must not assume uriBean is non-null.
	 */
	void onClick(View v, UriBean uriBean);
}

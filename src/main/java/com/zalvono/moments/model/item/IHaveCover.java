package com.zalvono.moments.model.item;

import java.io.IOException;

/**
 * An item that can show as a cover image, e.g. in an album collage.
 */
public interface IHaveCover {
    /**
     * @return the cover thumbnail URL, or a string holding "broken" or "converting" for a
     * thumbnail that is not ready
     */
    String getCoverUrl() throws IOException;
}

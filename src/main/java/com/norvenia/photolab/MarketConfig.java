/*
 * Fixes the store market to Market.Play as a compile-time constant.
 */
package com.norvenia.photolab;

import settings.Market;

public final class MarketConfig {

    public static final Market market = Market.Play;

}

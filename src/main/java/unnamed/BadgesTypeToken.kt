/*
 * Gson type token for BadgesResponse, used when caching badges in SettingsStore.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.BadgesResponse
import com.google.gson.reflect.TypeToken

class BadgesTypeToken : TypeToken<BadgesResponse>()

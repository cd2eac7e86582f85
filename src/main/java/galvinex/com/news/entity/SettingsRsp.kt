/*
 * Jackson-read envelope whose contents field holds the settings switches.
 */
package galvinex.com.news.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class SettingsRsp(val contents: Settings)

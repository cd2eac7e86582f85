package com.galvinex.solat.home.hub

/**
 * Posted when the news hub setting is switched; enable is the new value.
 */
class NewsHubEnableEvent(val enable: Boolean)

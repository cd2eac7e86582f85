package com.galvinex.solat.home.hub

/**
 * Asks HomeFragment to remove its news hub for good.
 */
class HubRemoveEvent

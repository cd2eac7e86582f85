/*
 * Declares an empty event type with no fields or behaviour.
 */
package com.galvinex.solat.account

class LoginEvent {
}

/*
 * Declares a class with no fields, methods or behavior here.
 */
package com.hpplay.sdk.sink.business.view;

class EmptyMarker {
}

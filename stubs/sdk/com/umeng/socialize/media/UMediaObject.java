/*
 * Stand-in for UMeng social's UMediaObject: something that can be shared.
 */
package com.umeng.socialize.media;

public interface UMediaObject {
}

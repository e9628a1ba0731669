// Stand-in for the Tapjoy SDK's TJActionRequest: a purchase or reward request a placement's content makes.
package com.tapjoy;

public interface TJActionRequest {
}

/*
 * An empty package-private class with no fields, no methods and no supertype other than Object.
 */
package com.ixvator.sdk;

class UnusedMarker
{
}

/*
 * Implements Backend with no members or state of its own.
 */
package app.res

class FallbackBackend : Backend

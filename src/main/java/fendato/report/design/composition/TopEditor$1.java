/*
 * Declares an empty package-private class with no members.
 */
package fendato.report.design.composition;

class TopEditor$1 {
}

/*
 * Declares the class AddCardAty, which has no members or body.
 */
package solleto.com.shenzhi.solleto.content.fenxiao

class AddCardAty

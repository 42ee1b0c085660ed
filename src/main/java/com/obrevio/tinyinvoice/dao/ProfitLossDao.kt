/*
 * Holder for one profit-and-loss row. Every field is nullable and starts null, and toString prints
 * all four fields.
 */
package com.obrevio.tinyinvoice.dao

class ProfitLossDao {
    var iD : String? = null
    var section : String? = null
    var category : String? = null
    var amount : Double? = null

    override fun toString(): String {
        return "ProfitLossDao(iD=$iD, section=$section, category=$category, amount=$amount)"
    }

}

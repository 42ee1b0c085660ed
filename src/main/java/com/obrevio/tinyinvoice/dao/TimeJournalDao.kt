/*
 * Mutable holder for one time-journal entry, with rate and total kept as strings, minutes and
 * hours as nullable ints defaulting to 0, and date as a Long; toString prints every field,
 * labelling the total toTal.
 */
package com.obrevio.tinyinvoice.dao

class TimeJournalDao {

    var timeID: String? = null
    var timeRate: String? = null
    var timeDescription: String? = null
    var timeMinutes: Int? = 0
    var timeHours: Int? = 0
    var timeDate: Long =0
    var timeTotal: String? = null



    var timeDuration: Double = 0.0

    override fun toString(): String {
        return "TimeJournalDao(timeID=$timeID, timeRate=$timeRate, timeDescription=$timeDescription, timeMinutes=$timeMinutes, timeHours=$timeHours, timeDate=$timeDate, toTal=$timeTotal, timeDuration=$timeDuration)"
    }


}

package app.combine

import io.reactivex.o_2
import util.ArrayUtils

object BooleanCombiner {

    /**
     * Emits nothing until every source has emitted once, then true while no latest value is false.
     */
    fun all(vararg sources: o_2<Boolean>): o_2<Boolean> {
        val list: ArrayList<o_2<Boolean>> = ArrayList<o_2<Boolean>>().apply { addAll(arrayOf(*sources)) }
        return o_2.combineLatest(list) { args -> !ArrayUtils.contains(args, false) }
    }

    /**
     * True while at least one latest value is true.
     */
    fun any(vararg sources: o_2<Boolean>): o_2<Boolean> {
        val list: ArrayList<o_2<Boolean>> = ArrayList<o_2<Boolean>>().apply { addAll(arrayOf(*sources)) }
        return o_2.combineLatest(list) { args -> ArrayUtils.contains(args, true) }
    }
}

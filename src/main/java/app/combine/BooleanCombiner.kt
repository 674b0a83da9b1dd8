/*
 * Merges several Boolean streams into one that emits again on each change once every source has
 * emitted. The result is true either when all latest values are true or when any one is true.
 */
package app.combine

import io.reactivex.Observable
import org.apache.commons.lang3.ArrayUtils

object BooleanCombiner {

    fun all(vararg sources: Observable<Boolean>): Observable<Boolean> {
        val list: ArrayList<Observable<Boolean>> = ArrayList<Observable<Boolean>>().apply { addAll(arrayOf(*sources)) }
        // The latest values arrive as an array, so [true, false] gives false here and true in any.
        return Observable.combineLatest(list) { args -> !ArrayUtils.contains(args, false) }
    }

    fun any(vararg sources: Observable<Boolean>): Observable<Boolean> {
        val list: ArrayList<Observable<Boolean>> = ArrayList<Observable<Boolean>>().apply { addAll(arrayOf(*sources)) }
        return Observable.combineLatest(list) { args -> ArrayUtils.contains(args, true) }
    }
}

/*
 * Wraps a single score calculation for RxJava: on subscription it computes the score from the
 * ratings map on the subscribing thread, emits it once, then completes.
 */
package jp.co.alvador.trimtab_android.activity

import jp.co.alvador.trimtab_android.entity.AppRating
import jp.co.alvador.trimtab_android.model.ScoreModel
import rx.Observable
import rx.Subscriber

internal class RatingsOnSubscribe(private val scoreModel: ScoreModel, private val appRatings: Map<String, AppRating>)
    : Observable.OnSubscribe<Int> {
    override fun call(subscriber: Subscriber<in Int>) {
        emitScore(subscriber)
    }

    fun emitScore(subscriber: Subscriber<in Int>) {
        subscriber.onNext(scoreModel.calculateScore(appRatings))
        subscriber.onCompleted()
    }
}

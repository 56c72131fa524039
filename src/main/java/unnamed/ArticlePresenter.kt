/*
 * Shows one article on its view, using an Article passed in at construction if there is one and
 * otherwise fetching it by articleId. loadArticle checks the cached field first. A fetch runs on
 * the io scheduler, is mapped to the model and is delivered on the main thread, where the result
 * is cached for later calls and for shareArticle. Every failure reaches the view through
 * showError. Its subscription goes into the base presenter's subscriptions.
 */
package unnamed

import android.content.Context
import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.ArticleService
import biz.cylevik.gifteka.models.Article
import biz.cylevik.gifteka.models.toModel
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ArticlePresenter(view: ArticleView, article: Article?, private val articleId: Long?) : BasePresenter<ArticlePresenter.ArticleView>(view) {

    private var article: Article? = null

    /**
     * The field keeps its null default when no article is passed, and that null is what makes
     * loadArticle go to the network.
     */
    init {
        if (article != null) {
            this.article = article
        }
    }

    private val articleService = RestApi.createService(ArticleService::class.java)


    fun loadArticle() {
        val currentArticle = article
        if (currentArticle != null) {
            view.showArticle(currentArticle)
        } else {
            // A fetch needs articleId; if both it and the article are null, the !! throws before
            // any request is made.
            val subscription = articleService
                    .getArticle(articleId!!)
                    .subscribeOn(Schedulers.io())
                    .compose(networkTransformer())
                    .map { response -> response.toModel() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleSubscriber<Article?>() {

                        override fun onSuccess(response: Article?) {
                            // The result is cached so that a later loadArticle shows it without a
                            // request and shareArticle has text to share.
                            article = response
                            view.showArticle(response!!)
                        }

                        override fun onError(error: Throwable) {
                            if (error is ApiException) {
                                view.showError(error.code, error.message, true)
                            } else {
                                Log.d("Network", error.message, error)

                                val text = MainApp.instance
                                        .applicationContext
                                        .getString(R.string.data_loading_error_message)

                                // Other errors are wrapped with code -1 and a localized message,
                                // so the view gets the same code-and-message form for every
                                // failure.
                                val apiError = ApiException(-1, text)
                                view.showError(apiError.code, apiError.message, true)
                            }
                        }
                    })
            subscriptions.add(subscription)
        }
    }

    fun shareArticle(context: Context) {
        // This does nothing until an article has been set or loaded, and it requires that
        // article's plainText to be non-null.
        article?.let { ShareHelper.shareText(context, it.plainText!!) }
    }

    interface ArticleView : BaseView {
        fun showArticle(article: Article)

    }
}

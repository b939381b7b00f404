package app.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.koin.core.context.GlobalContext
import kotlin.reflect.KClass

/**
 * A screen with its view model: the view model comes from the app's Koin definitions by class
 * (kept across configuration changes by the activity's ViewModelStore) and is told of the
 * activity's onCreate and onResume.
 */
abstract class BaseActivity<VM : BaseViewModel>(private val viewModelClass: KClass<VM>) : AppCompatActivity() {

    /**
     * Renames the property's JVM getter so it does not clash with getViewModel below.
     */
    @get:JvmName("viewModelOf")
    val viewModel: VM by lazy {
        // The factory runs only when the ViewModelStore has no model of this class yet; after
        // that, rotation included, the stored one is returned.
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                GlobalContext.get().get<VM>(viewModelClass) as T
        }).get(viewModelClass.java)
    }

    /** The view model (its Java and Kotlin listeners ask for it by this name). */
    fun getViewModel(): VM = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first access here creates the view model, after super.onCreate.
        viewModel.onCreate()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }
}

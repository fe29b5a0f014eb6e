/*
 * Shows saved account passwords in a RecyclerView, along with a switch for the "SavePasswords"
 * setting, both backed by PasswordsViewModel. On each view creation it binds the views and loads
 * the preference and the JSON password list into the view model, but only the first time. The
 * adapter lives in the view model, so its items outlast the view. The switch writes the preference
 * and posts the value to savePasswords, whose observer sets the switch back; onDestroyView
 * detaches that observer. When no passwords were loaded, a message is shown in place of the list.
 */
package com.ralnetix.launcher.passwords

import android.app.Application
import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.ralnetix.launcher.R
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import databinding.PasswordsListLayoutBinding
import app.passwords.PasswordEntry
import passwordlist.PasswordsAdapter
import app.passwords.CopyPasswordHandler
import passwords.PasswordItemHandler
import passwords.PasswordsClickListener

class AccountPasswordsFragment : Fragment(R.layout.passwords_list_layout) {

    companion object {

        const val DEFAULT_INDEX = 0
    }

    /**
     * The fragment acts as its own view model store owner, so the view model lives as long as this
     * fragment rather than its activity.
     */
    private val owner: Lazy<ViewModelStoreOwner> = lazy(LazyThreadSafetyMode.NONE) { this }
    val viewModel = createViewModelLazy(
        PasswordsViewModel::class,
        { owner.value.viewModelStore },
        { (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty },
        { (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: this.defaultViewModelProviderFactory }
    )

    /**
     * Resolves the lazy view model on each access, so the first access must come after the
     * fragment is attached.
     */
    val viewModelOld get() = viewModel.value

    /**
     * Copies the stored setting onto the switch; it is attached to each new view lifecycle in
     * onViewCreated.
     */
    val refreshObserver = Observer<Boolean> {
        binding.switchMaterialPasswords.isChecked = it
    }

    lateinit var binding: PasswordsListLayoutBinding

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        // Each required view is looked up directly, and a missing id throws with the resource name
        // before any view model state is touched.
        val addAccountPassword = ViewBindings.findChildViewById<ImageButton>(view, R.id.add_account_password)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.add_account_password))
        val savePasswordTextTextView = ViewBindings.findChildViewById<TextView>(view, R.id.save_password_text_view)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.save_password_text_view))
        val accountPasswordsRecyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.account_passwords_recycler_view)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.account_passwords_recycler_view))
        val passwordsBlockCardView = ViewBindings.findChildViewById<CardView>(view, R.id.passwords_block_card_view)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.passwords_block_card_view))
        val switchMaterialPasswords = ViewBindings.findChildViewById<SwitchMaterial>(view, R.id.switch_material_passwords)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.switch_material_passwords))
        val textView35 = ViewBindings.findChildViewById<TextView>(view, R.id.textView35)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.textView35))
        view as ConstraintLayout

        binding = PasswordsListLayoutBinding(addAccountPassword, savePasswordTextTextView, accountPasswordsRecyclerView, switchMaterialPasswords)

        addAccountPassword.setOnClickListener(PasswordsClickListener(0, this))

        // Load saved settings and passwords once per view model
        val passwordsViewModel = viewModelOld
        // prefs also serves as the loaded flag: when the view is recreated with the same view
        // model, this block is skipped and the earlier lists are kept.
        if (passwordsViewModel.prefs == null) {
            val sharedPreferences = passwordsViewModel.getApplication<Application>()
                .getSharedPreferences("Saved", Context.MODE_PRIVATE)
            passwordsViewModel.prefs = sharedPreferences
            // When no value has been stored, saving passwords defaults to on.
            val savePasswords = sharedPreferences.getBoolean("SavePasswords", true)
            passwordsViewModel.savePasswords.value = savePasswords
            val saved = passwordsViewModel.prefs!!.getString("Passwords", null)
            if (saved != null) {
                passwordsViewModel.passwords = Gson().fromJson(
                    saved, object : TypeToken<ArrayList<String>>() {}.type
                )
                // passwordsCopy is the separate list that feeds the adapter items below.
                passwordsViewModel.passwordsCopy = ArrayList(passwordsViewModel.passwords.toList())
            }
        }
        // The adapter is kept in the view model, so its items survive view recreation; this is why
        // the loop below checks for duplicates.
        if (passwordsViewModel.adapter == null) {
            passwordsViewModel.adapter = PasswordsAdapter()
        }

        viewModelOld.savePasswords.observe(viewLifecycleOwner, refreshObserver)

        binding.switchMaterialPasswords.setOnClickListener { _ ->
            val code = binding.switchMaterialPasswords.isChecked

            // The preference is written before the value is posted, so the observer only reflects
            // what was stored; postValue delivers on the main thread later.
            viewModelOld.prefs!!.edit {
                putBoolean("SavePasswords", code)
            }
            viewModelOld.savePasswords.postValue(code)
        }

        if (viewModelOld.passwordsCopy.isNotEmpty()) {
            // Both handlers receive this fragment each time the view is built and replace the ones
            // set for any earlier view.
            viewModelOld.adapter!!.copyHandler = CopyPasswordHandler(this)
            viewModelOld.adapter!!.itemHandler = PasswordItemHandler(viewModelOld.adapter!!, this)
            val manager = LinearLayoutManager(requireContext())
            accountPasswordsRecyclerView.setLayoutManager(manager)
            accountPasswordsRecyclerView.setAdapter(viewModelOld.adapter)

            // Add only passwords that are not in the list yet
            for (password in viewModelOld.passwordsCopy) {
                val item = PasswordEntry(password)
                // Example: passwordsCopy holds "a" and "b" and the retained adapter already has
                // "a", so only "b" is appended, at position 1, and only that insertion is
                // notified.
                val exists = viewModelOld.adapter!!.items.any {
                    it.value == item.value
                }
                if (!exists) {
                    viewModelOld.adapter!!.items.add(item)
                    val position = viewModelOld.adapter!!.items.size - 1
                    viewModelOld.adapter!!.notifyItemInserted(position)
                }
            }
        } else {
            // INVISIBLE hides the list but keeps its layout space.
            binding.savePasswordTextView.setVisibility(View.VISIBLE)
            binding.accountPasswordsRecyclerView.setVisibility(View.INVISIBLE)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Detaches the observer added in onViewCreated, so the switch of a destroyed view is no
        // longer updated.
        viewModelOld.savePasswords.removeObserver(refreshObserver)
    }
}

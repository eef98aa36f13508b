/*
 * Wraps BillingOverviewScreen in SubScreen under the title "Subscrição". Its plans and history
 * actions go to the billing_plans and billing_history routes on the same controller.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.billing.BillingOverviewScreen

/**
 * Invoked as a navigation destination; back pops only this entry off the shared controller's
 * stack.
 */
internal class BillingDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // navigate pushes the plans or history screen on top of this entry, so back from either
        // returns here.
        SubScreen(
            title    = "Subscrição",
            onBack   = { nav.popBackStack() },
            content  = { BillingOverviewScreen(it, onPlans = { nav.navigate("billing_plans") }, onHistory = { nav.navigate("billing_history") }) }
        ) }
}

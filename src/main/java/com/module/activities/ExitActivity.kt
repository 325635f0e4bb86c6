/*
 * Asks the user to confirm leaving: the no button and back press finish only this screen, while
 * the yes button also finishes every activity below it in the task.
 */
package com.module.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.module.databinding.ActivityExitBinding

class ExitActivity : AppCompatActivity() {
    private lateinit var binding: ActivityExitBinding

    private fun initView() {
        binding.tvNo.setOnClickListener {
            finish()
        }

        binding.tvYes.setOnClickListener {
            finishAffinity()
        }
    }

    override fun onBackPressed() {
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityExitBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Runs only after binding is assigned, because reading the lateinit field earlier throws.
        initView()
    }
}

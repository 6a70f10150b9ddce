package com.branelix.staff.teacherapp;

import androidx.appcompat.app.AppCompatActivity;

// PLACEHOLDER so that WelcomeActivity compiles; the real screen replaces this file.
public class MainActivity extends AppCompatActivity {
}

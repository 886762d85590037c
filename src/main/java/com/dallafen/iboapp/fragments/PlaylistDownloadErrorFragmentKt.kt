package com.dallafen.iboapp.fragments

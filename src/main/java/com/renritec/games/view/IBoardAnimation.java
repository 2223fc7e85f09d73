package com.renritec.games.view;

// A marker interface
public interface IBoardAnimation {
  
}
